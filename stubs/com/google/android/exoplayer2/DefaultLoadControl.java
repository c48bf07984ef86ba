/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2;

/** Has no behaviour of its own here. */
public class DefaultLoadControl {
}
