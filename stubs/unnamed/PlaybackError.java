/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

/** Why a source could not be opened or read. */
public class PlaybackError extends Exception {

    public PlaybackError(Throwable cause) {
        super(cause);
    }
}
