/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public interface ByteSource {
    /** Returns the length in bytes, or -1 when it is unknown. */
    long open(SourceSpec spec) throws IOException;

    /** Returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        ByteSource createSource();
    }
}
