package unnamed;

/**
 * Intent extra keys that the app's own components hand each other.
 */
public class ExtraKeys {
    /** A Track to queue for download; a cancel request carries "Data_Mp3_Track" instead. */
    public static final String TRACK = "extra_track";
    /** An ArrayList of Track for the player to play. */
    public static final String PLAYLIST = "extra_playlist";
    /** The index in PLAYLIST to start from. */
    public static final String POSITION = "extra_position";
}
