/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.net.Uri;

/** What AudioEngine.prepare plays: a source of bytes and the URI it opens. */
public interface MediaInput {
    ByteSource createSource();

    Uri getUri();
}
