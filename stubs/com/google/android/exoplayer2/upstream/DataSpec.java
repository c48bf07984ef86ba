/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {
    /**
     * Only the URI is here, while ExoPlayer's DataSpec also carries a position and length.
     */
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
