/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sources that read http(s) URIs through HttpURLConnection, and anything else as a file. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent,
                                    DefaultBandwidthMeter bandwidthMeter) {
        // The context and bandwidth meter are ignored in this stub. ExoPlayer's factory uses both.
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource() {
            @Override
            public long open(DataSpec spec) throws FileDataSourceException {
                String scheme = spec.uri.getScheme();
                // Every non-http URI is opened as a file here, whereas ExoPlayer's
                // DefaultDataSource also reads asset and content URIs.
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
                    throw new FileDataSourceException(e);
                }
            }
        };
    }
}
