/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.content.Context;

public class PlayerFactory {

    public static AudioEngine create(Context context, TrackChooser trackChooser,
                                     BufferSettings bufferSettings) {
        return new AudioEngine();
    }
}
