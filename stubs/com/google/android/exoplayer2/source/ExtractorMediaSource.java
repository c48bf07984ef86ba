/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory factory;

    /** The extractors, handler and listener are not used here. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory factory,
                                DefaultExtractorsFactory extractors, Handler eventHandler,
                                Player.EventListener eventListener) {
        this.uri = uri;
        this.factory = factory;
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
