package com.velratec.tasyarosmalamusikmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velratec.tasyarosmalamusikmp3.service.ExoPlayerService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExtraKeys;
import unnamed.Track;

/**
 * Starts the app on Robolectric, doing the host's part:
 * mvn -q test -Dtest=StartApp -Dtracks=<paths or URLs, comma-separated>
 * A path is recorded as a downloaded track, the way the player comes to play a local file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application context = RuntimeEnvironment.getApplication();
        ArrayList<Track> playlist = new ArrayList<>();
        // Without -Dtracks the split yields one empty item, which is then taken as a file path.
        for (String item : System.getProperty("tracks", "").split(",")) {
            int id = playlist.size() + 1;
            // Only http and https items stream. Their title is the text after the last slash, e.g.
            // ".../a/song.mp3" gives "song.mp3".
            playlist.add(item.matches("https?://.*")
                    ? new Track(id, item.substring(item.lastIndexOf('/') + 1), item)
                    : DownloadedTracks.record(context, new File(item), id, item));
        }
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExoPlayerService.class), service.onBind(null));
        // No POSITION extra, so playback starts at the first item.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(context, PlayerActivity.class).putExtra(ExtraKeys.PLAYLIST, playlist))
                .setup().get();
        // the bind, then the engine's results: ready, or an error
        shadowOf(Looper.getMainLooper()).idle();
        // Three seconds of looper time for loading, which takes longer for a stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("title: "
                + ((TextView) activity.findViewById(R.id.track_title)).getText()
                + "\nplaying: " + service.isPlayingState()
                + "\nduration: " + service.getDuration() + " ms"
                + "\nposition: " + service.getCurrentPosition() + " ms");
    }
}
