/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class ExtractorSource implements MediaInput {
    private final Uri uri;
    private final ByteSource.Factory factory;

    /** The extractors, handler and listener are not used here. */
    public ExtractorSource(Uri uri, ByteSource.Factory factory, ExtractorSet extractors,
                           Handler eventHandler, PlayerEvents.Listener eventListener) {
        this.uri = uri;
        this.factory = factory;
    }

    @Override
    public ByteSource createSource() {
        return factory.createSource();
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
