/*
 * Tests ExoPlayerService through its local binder and through start intents with action commands.
 * The fixtures are downloaded files timed at 16 bytes per millisecond, plus tracks served by a
 * MockWebServer. The main looper is advanced by hand to move playback time. The cases cover
 * playback and history, stream URL resolution, transport controls, repeat at track end, closing
 * from the notification, phone-call pauses, a failed stream and playback from a local file.
 */
package com.velratec.tasyarosmalamusikmp3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velratec.tasyarosmalamusikmp3.DownloadedTracks;
import com.velratec.tasyarosmalamusikmp3.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppPreferences;
import unnamed.HistoryDatabase;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerServiceTest {
    /**
     * command appends an action name to this prefix: next, prev, play or stopforeground.
     */
    private static final String ACTION = "com.velratec.tasyarosmalamusikmp3.service.";

    @Rule
    public MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application context;
    private ServiceController<ExoPlayerService> controller;
    private ExoPlayerService service;

    @Before
    public void bindService() {
        context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(ExoPlayerService.class).create();
        // The binder is taken straight from onBind, so no bind callback or looper step is needed
        // before use.
        service = ((ExoPlayerService.LocalBinder) controller.get().onBind(new Intent())).getService();
    }

    /** A downloaded track of the given length, whose URL is never requested. */
    private Track fileTrack(int id, long millis) throws IOException {
        // The service resolves the recorded id to the file path, so a request to the URL never
        // happens.
        return DownloadedTracks.record(context, DownloadedTracks.write(folder.newFile(), millis), id,
                server.url("/" + id + ".mp3").toString());
    }

    private Track servedTrack(int id, long millis) {
        // MockWebServer serves enqueued responses in order, so served tracks must be requested in
        // the order they are created.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[(int) millis * 16])));
        return new Track(id, "Served " + id, server.url("/" + id + ".mp3").toString());
    }

    private void play(Track... tracks) {
        service.setPlaylist(new ArrayList<>(Arrays.asList(tracks)), 0);
        // Runs the tasks already due, such as the engine's prepared result, without letting
        // playback time pass.
        runLooper(Duration.ZERO);
    }

    private void runLooper(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void command(String action) {
        controller.withIntent(new Intent(context, ExoPlayerService.class).setAction(ACTION + action))
                .startCommand(0, 1);
        runLooper(Duration.ZERO);
    }

    /** The notification's title and the resource of its play button's icon. */
    private String notified() {
        // contentView is applied to inflate real views, from which the track name and the play
        // button's drawable are read.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.contentView.apply(context, null);
        ImageButton play = view.findViewById(R.id.status_bar_play);
        return ((TextView) view.findViewById(R.id.status_bar_track_name)).getText() + " "
                + context.getResources().getResourceEntryName(shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsServedTracksAndRecordsThem() throws Exception {
        Track first = servedTrack(1, 1000);
        play(first);
        assertTrue(service.isPlayingState());
        assertFalse(service.isBuffering());
        assertEquals(first, service.getCurrentTrack());
        // The pause icon appears while the track is playing.
        assertEquals("Served 1 apollo_holo_dark_pause", notified());
        HistoryDatabase history = new HistoryDatabase(context);
        history.open();
        assertEquals("Served 1", history.getTrack(1).getTitle());
        // Only the track that was played is recorded; track 2 has not been played yet.
        assertNull(history.getTrack(2));
        history.close();

        Track second = servedTrack(2, 1000);
        service.playTrack(second);
        runLooper(Duration.ZERO);
        assertTrue(service.isPlayingState());
        assertEquals(second, service.getCurrentTrack());
        assertEquals("Served 2 apollo_holo_dark_pause", notified());
        // Switching tracks keeps the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The service's own channel must exist and must not be blocked.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, context.getSystemService(
                NotificationManager.class).getNotificationChannel("channel_01").getImportance());
    }

    @Test
    public void resolvesDownloadedPathThenUrlThenSoundcloudId() {
        DownloadedTracks.record(context, new File("/music/five"), 5, "https://example.invalid/five.mp3");
        DownloadedTracks.record(context, new File("/music/other"), -111, "https://example.invalid/other.mp3");
        AppPreferences.setSoundcloudApi(context, "KEY");

        // A recorded id wins even though the track's URL "x" differs from the recorded one.
        assertEquals("/music/five", service.resolveStreamUrl(new Track(5, "Five", "x")));
        // An id of -111 falls back to the lookup by URL.
        assertEquals("/music/other", service.resolveStreamUrl(
                new Track(-111, "No id", "https://example.invalid/other.mp3")));
        // An unrecorded http URL is returned unchanged.
        assertEquals("http://example.invalid/a.mp3",
                service.resolveStreamUrl(new Track(6, "Six", "http://example.invalid/a.mp3")));
        // A value that is not a URL is used as a SoundCloud track id, with the client id taken
        // from the saved preference.
        assertEquals("https://api.soundcloud.com/tracks/12345/stream?client_id=KEY",
                service.resolveStreamUrl(new Track(7, "Seven", "12345")));
    }

    @Test
    public void transportControls() throws Exception {
        play(fileTrack(1, 1000), fileTrack(2, 2000), fileTrack(3, 3000));
        // A 1000 ms file is 16000 bytes.
        assertEquals(1000, service.getDuration());

        service.togglePlayPause();
        assertFalse(service.isPlayingState());
        service.togglePlayPause();
        assertTrue(service.isPlayingState());

        // 300 ms of looper time moves the position to 300; the seek to 700 then takes effect at
        // once.
        runLooper(Duration.ofMillis(300));
        assertEquals(300, service.getCurrentPosition());
        service.seekTo(700);
        assertEquals(700, service.getCurrentPosition());

        // Skipping back from index 0 wraps to the last track, whose 3000 ms duration becomes
        // current.
        service.skipPrevious();
        runLooper(Duration.ZERO);
        assertEquals(2, service.getCurrentIndex());
        assertEquals(3000, service.getDuration());
        assertTrue(service.isPlayingState());
        // Skipping forward from the last index wraps to 0, and the index changes without a looper
        // step.
        service.skipNext();
        assertEquals(0, service.getCurrentIndex());

        command("next");
        assertEquals(1, service.getCurrentIndex());
        assertTrue(service.isPlayingState());
        command("prev");
        assertEquals(0, service.getCurrentIndex());
        // The play action toggles, so while playing it pauses.
        command("play");
        assertFalse(service.isPlayingState());

        service.setShuffle(true);
        // With shuffle on, none of the 20 skips lands on the index it left.
        for (int i = 0; i < 20; i++) {
            int before = service.getCurrentIndex();
            service.skipNext();
            assertNotEquals(before, service.getCurrentIndex());
        }
    }

    @Test
    public void endOfTrackRepeatsOrGoesOn() throws Exception {
        // Repeat mode 2 set before play: 150 ms over a 100 ms track leaves index 0 at position 51,
        // so the track started again.
        service.setRepeatMode(2);
        play(fileTrack(1, 100), fileTrack(2, 100));
        runLooper(Duration.ofMillis(150));
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlayingState());
        assertEquals(51, service.getCurrentPosition());

        // With mode 1, the next end moves on to index 1 and keeps playing.
        service.setRepeatMode(1);
        runLooper(Duration.ofMillis(100));
        assertEquals(1, service.getCurrentIndex());
        assertTrue(service.isPlayingState());
    }

    @Test
    public void closeFromNotificationStopsEverything() throws Exception {
        play(fileTrack(1, 1000));
        // The close action pauses playback, stops the service, leaves the foreground and clears
        // every notification.
        command("stopforeground");
        assertFalse(service.isPlayingState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // After the close, toggling does not resume playback.
        service.togglePlayPause();
        assertFalse(service.isPlayingState());
    }

    @Test
    public void phoneCallPausesAndIdleResumes() throws Exception {
        play(fileTrack(1, 1000));
        // The PHONE_STATE broadcast's state extra drives the pause on RINGING and the resume on
        // IDLE.
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING"));
        runLooper(Duration.ZERO);
        assertFalse(service.isPlayingState());
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
        runLooper(Duration.ZERO);
        assertTrue(service.isPlayingState());
    }

    @Test
    public void streamThatFailsIsNotPlayed() {
        // A single 404 answers the only request for the stream.
        server.enqueue(new MockResponse().setResponseCode(404));
        play(new Track(1, "Missing", server.url("/missing.mp3").toString()));
        assertFalse(service.isPlayingState());
        assertFalse(service.isBuffering());
        // The notification is posted even though playback failed.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void downloadedTrackPlaysFromItsFile() throws Exception {
        play(fileTrack(9, 1000));
        assertTrue(service.isPlayingState());
        assertEquals(1000, service.getDuration());
        // The 16000-byte file gives a duration of 1000 ms with no request to the server.
        assertEquals(0, server.getRequestCount());
    }
}
