/*
 * Plays a two-track playlist of 500 ms downloaded files through PlayerActivity, bound to a real
 * ExoPlayerService. The saved settings are shuffle off and repeat mode 2. The test checks that the
 * first track plays and that its title is shown. It then checks that the track starts over after
 * its end, and that the download button sends the current track to AudioDownloadService.
 */
package com.velratec.tasyarosmalamusikmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService;
import com.velratec.tasyarosmalamusikmp3.service.ExoPlayerService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;
import unnamed.ExtraKeys;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsHandedPlaylistWithSavedSettingsAndQueuesDownload() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The activity reads these saved settings when the service connects.
        AppPreferences.setShufflePlay(context, false);
        AppPreferences.setReplayingPlay(context, 2);
        ArrayList<Track> playlist = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            // Each 500 ms file is 8000 bytes, at 16 per millisecond; the file names track1 and
            // track2 become the titles, and the URLs are "101" and "102".
            playlist.add(DownloadedTracks.record(context,
                    DownloadedTracks.write(folder.newFile("track" + id), 500), id, "10" + id));
        }
        // the host's part: a bind is answered with the real service's binder
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        // Robolectric answers the activity's bindService with this binder, so the activity drives
        // the same instance the test inspects.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExoPlayerService.class), service.onBind(null));

        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(context, PlayerActivity.class).putExtra(ExtraKeys.PLAYLIST, playlist)
                        .putExtra(ExtraKeys.POSITION, 0)).setup().get();
        // Idling delivers onServiceConnected, which hands over the playlist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playlist.get(0), service.getCurrentTrack());
        assertTrue(service.isPlayingState());
        assertEquals("track1", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());

        // 600 ms of looper time passes over a 500 ms track; the index staying 0 and the position
        // of 101 show that the same track started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlayingState());
        assertEquals(101, service.getCurrentPosition());

        // Clears earlier starts so the next started service is the one from the button.
        shadowOf(activity).clearStartedServices();
        activity.findViewById(R.id.download_button).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(AudioDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(playlist.get(0), download.getSerializableExtra(ExtraKeys.TRACK));
    }
}
