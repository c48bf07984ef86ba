/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sources that read http(s) URIs through HttpURLConnection, and anything else as a file. */
public class ByteSourceFactory implements ByteSource.Factory {
    private final String userAgent;

    public ByteSourceFactory(Context context, String userAgent, BandwidthGauge bandwidthGauge) {
        this.userAgent = userAgent;
    }

    @Override
    public ByteSource createSource() {
        return new LocalFileSource() {
            @Override
            public long open(SourceSpec spec) throws ReadException {
                String scheme = spec.uri.getScheme();
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    return super.open(spec);
                }
                close();
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(spec.uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    input = connection.getInputStream();
                    uri = spec.uri;
                    return connection.getContentLengthLong();
                } catch (IOException e) {
                    throw new ReadException(e);
                }
            }
        };
    }
}
