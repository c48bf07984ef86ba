/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;

/** What SimpleExoPlayer.prepare plays: a source of bytes and the URI it opens. */
public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has neither of these methods.
     */
    DataSource createDataSource();

    Uri getUri();
}
