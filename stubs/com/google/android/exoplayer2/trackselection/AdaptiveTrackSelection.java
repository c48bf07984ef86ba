/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Has no behaviour of its own here. */
public class AdaptiveTrackSelection {

    public static class Factory {
        /**
         * The meter is ignored here, while ExoPlayer's factory uses it.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
