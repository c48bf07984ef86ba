/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing aloud: prepare reads the whole source, and the duration is its byte count at a
 * nominal 128 kbit/s (16 bytes a millisecond). Results and the end are posted to the looper of the
 * thread that made the engine; while ready and playing, the position runs on that looper's clock.
 */
public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(Player.STATE_ENDED);

    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long duration;
    /** The position at clockStart. */
    private long position;
    private long clockStart;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * This blocks the calling thread until the whole source is read, whereas ExoPlayer loads on
     * its own thread.
     */
    public void prepare(MediaSource input) {
        long bytes = 0;
        ExoPlaybackException error = null;
        DataSource source = input.createDataSource();
        try {
            source.open(new DataSpec(input.getUri()));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = source.read(buffer, 0, buffer.length)) != -1) {
                bytes += count;
            }
            source.close();
        } catch (IOException e) {
            error = new ExoPlaybackException(e);
        }
        long length = bytes;
        ExoPlaybackException failure = error;
        handler.post(() -> {
            // The state is left as it was here, whereas ExoPlayer moves to STATE_IDLE on an error.
            if (failure != null) {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(failure);
                }
                return;
            }
            duration = length / 16;
            position = 0;
            setState(Player.STATE_BUFFERING);
            setState(Player.STATE_READY);
        });
    }

    /** Tells the listeners at once, inside this call, when the flag changes. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        settle();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A seek back from the end makes the engine ready again. */
    public void seekTo(long positionMs) {
        settle();
        position = Math.max(0, Math.min(positionMs, duration));
        if (state == Player.STATE_ENDED && position < duration) {
            handler.post(() -> setState(Player.STATE_READY));
        }
        scheduleEnd();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        settle();
        state = Player.STATE_IDLE;
    }

    public void release() {
        stop();
        listeners.clear();
    }

    /**
     * This gives 0 before prepare, where ExoPlayer gives C.TIME_UNSET.
     */
    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!running()) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - clockStart);
    }

    private boolean running() {
        return state == Player.STATE_READY && playWhenReady;
    }

    private void settle() {
        position = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (running()) {
            handler.postDelayed(end, duration - position);
        }
    }

    private void setState(int newState) {
        settle();
        state = newState;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
