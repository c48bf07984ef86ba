/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2;

/** Why a source could not be opened or read. */
public class ExoPlaybackException extends Exception {

    /**
     * It carries no type here, unlike ExoPlayer's, which records a source, renderer or unexpected
     * cause.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
