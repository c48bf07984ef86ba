/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing aloud: prepare reads the whole source, and the duration is its byte count at a
 * nominal 128 kbit/s (16 bytes a millisecond). States: 1 idle, 2 buffering, 3 ready, 4 ended.
 * Results and the end are posted to the looper of the thread that made the engine; while ready
 * and playing, the position runs on that looper's clock.
 */
public class AudioEngine {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<PlayerEvents.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(4);

    private int state = 1;
    private boolean playWhenReady;
    private long duration;
    /** The position at clockStart. */
    private long position;
    private long clockStart;

    public void addListener(PlayerEvents.Listener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaInput input) {
        long bytes = 0;
        PlaybackError error = null;
        ByteSource source = input.createSource();
        try {
            source.open(new SourceSpec(input.getUri()));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = source.read(buffer, 0, buffer.length)) != -1) {
                bytes += count;
            }
            source.close();
        } catch (IOException e) {
            error = new PlaybackError(e);
        }
        long length = bytes;
        PlaybackError failure = error;
        handler.post(() -> {
            if (failure != null) {
                for (PlayerEvents.Listener listener : listeners) {
                    listener.onPlayerError(failure);
                }
                return;
            }
            duration = length / 16;
            position = 0;
            setState(2);
            setState(3);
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
        for (PlayerEvents.Listener listener : listeners) {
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
        if (state == 4 && position < duration) {
            handler.post(() -> setState(3));
        }
        scheduleEnd();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        settle();
        state = 1;
    }

    public void release() {
        stop();
        listeners.clear();
    }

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
        return state == 3 && playWhenReady;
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
        for (PlayerEvents.Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
