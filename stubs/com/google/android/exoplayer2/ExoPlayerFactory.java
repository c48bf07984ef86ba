/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context,
                                                    DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // All three arguments are ignored here, while ExoPlayer uses the selector and load
        // control.
        return new SimpleExoPlayer();
    }
}
