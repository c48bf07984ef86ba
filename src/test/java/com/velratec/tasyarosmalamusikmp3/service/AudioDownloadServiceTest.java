/*
 * Runs AudioDownloadService under Robolectric against a MockWebServer and records every broadcast
 * on the service's action. The cases cover: a download that lands under external storage and is
 * recorded; a track already in the download database that is skipped; a cancel that deletes the
 * partial file; a 404 that reports an error; and a catch-up request that re-broadcasts the queue.
 * Completion is awaited through ERROR_DOWNLOAD code 0, cancel gives 3 and a 404 gives 2. The
 * broadcast list fills for the whole test.
 */
package com.velratec.tasyarosmalamusikmp3.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.velratec.tasyarosmalamusikmp3.DownloadedTracks;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.DownloadDatabase;
import unnamed.ExtraKeys;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {
    private static final String ACTION = "com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService";
    /**
     * Filled with a repeating counting pattern, so a truncated or reordered file fails the byte
     * comparison.
     */
    private static final byte[] AUDIO = new byte[8192];

    static {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) i;
        }
    }

    @Rule
    public MockWebServer server = new MockWebServer();

    private Application context;
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioDownloadService> controller;
    private int startId;

    @Before
    public void listen() {
        context = RuntimeEnvironment.getApplication();
        // Registered on the application context, so broadcasts are caught without any activity.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(ACTION));
    }

    /** Serves AUDIO on every path but /missing, which answers 404; slow bodies come 1 KB a tenth of a second. */
    private void serve(boolean slow) {
        // The dispatcher answers by path, so each test can request any number of tracks in any
        // order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                MockResponse response = new MockResponse().setBody(new Buffer().write(AUDIO));
                // At 1024 bytes per 100 ms, the 8192-byte body takes about 800 ms, which leaves
                // time to cancel or catch up mid-download.
                return slow ? response.throttleBody(1024, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
    }

    private Track track(int id, String path) {
        return new Track(id, "Track " + id, server.url(path).toString());
    }

    private void start(Intent intent) {
        // The controller is built and created once, with the first intent; later calls reuse the
        // same service instance.
        if (controller == null) {
            controller = Robolectric.buildService(AudioDownloadService.class, intent).create();
        }
        // Each start gets a fresh start id, as successive starts from a host would.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void queue(Track track) {
        start(new Intent(context, AudioDownloadService.class).putExtra(ExtraKeys.TRACK, track));
    }

    /** Runs the main looper until a broadcast matches, for at most ten seconds. */
    private Intent await(Predicate<Intent> wanted) throws InterruptedException {
        // Each poll idles the main looper so posted broadcasts arrive, then sleeps 10 ms; 1000
        // polls bound the wait at about ten seconds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Earlier broadcasts still in the list also match, since the list is cleared only
            // where a test does so itself.
            for (Intent intent : broadcasts) {
                if (wanted.test(intent)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no such broadcast");
    }

    private Intent awaitError(int code) throws InterruptedException {
        // The default of -1 keeps broadcasts without the extra from matching code 0.
        return await(intent -> intent.getIntExtra("ERROR_DOWNLOAD", -1) == code);
    }

    private void awaitPercent() throws InterruptedException {
        // Matches the first broadcast with a positive percent, meaning the body has started
        // arriving.
        await(intent -> intent.getIntExtra("PERCENT_KEY", 0) > 0);
    }

    @Test
    public void downloadsToStorageAndRecordsPath() throws Exception {
        serve(false);
        queue(track(1, "/one.mp3"));
        // COMPLETE_ID carries the finished track's id.
        assertEquals(1, await(intent -> intent.hasExtra("COMPLETE_ID")).getIntExtra("COMPLETE_ID", 0));
        assertTrue(broadcasts.stream().anyMatch(intent -> intent.getIntExtra("PERCENT_KEY", 0) == 100));

        DownloadDatabase downloads = new DownloadDatabase(context);
        downloads.open();
        String path = downloads.getPathById(1);
        downloads.close();
        // The recorded path must lie directly in MusicDownloads under external storage, and the
        // file must hold exactly the served bytes.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MusicDownloads"),
                new File(path).getParentFile());
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void downloadedTrackIsNotFetchedAgain() throws Exception {
        serve(false);
        // Track 2 is recorded as downloaded; its file need not exist for the service to skip it.
        DownloadedTracks.record(context, new File("/music/two"), 2, server.url("/two.mp3").toString());

        queue(track(2, "/two.mp3"));
        queue(track(3, "/three.mp3"));
        await(intent -> intent.getIntExtra("COMPLETE_ID", 0) == 3);
        // Each recorded request is taken in turn, and all must be for track 3, so track 2 was
        // never fetched.
        for (int i = server.getRequestCount(); i > 0; i--) {
            assertEquals("/three.mp3", server.takeRequest().getPath());
        }
    }

    @Test
    public void cancelStopsDownloadAndDeletesFile() throws Exception {
        serve(true);
        Track track = track(4, "/four.mp3");
        queue(track);
        awaitPercent();
        // The cancel request names the running track, with row index 0.
        start(new Intent(context, AudioDownloadService.class)
                .putExtra("STOP_ID_KEY", 0).putExtra("Data_Mp3_Track", track));
        assertEquals(track.getUrl(), awaitError(3).getStringExtra("DOWNLOAD_PATH"));
        // filePath is the service's field for the file being written; a cancel removes it.
        assertFalse(new File(controller.get().filePath).exists());

        // Queueing the same track again must download it to completion, so a cancel blocks nothing
        // afterwards.
        queue(track);
        awaitError(0);
    }

    @Test
    public void failedDownloadReportsError() throws Exception {
        serve(false);
        queue(track(7, "/seven.mp3"));
        awaitError(0);
        // Kept so the test can confirm that the failure below leaves the earlier completed file in
        // place.
        String earlier = controller.get().filePath;
        Track track = track(5, "/missing");
        queue(track);
        assertEquals(track.getUrl(), awaitError(2).getStringExtra("DOWNLOAD_PATH"));
        assertTrue(new File(earlier).exists());
    }

    @Test
    public void newScreenCatchesUpMidDownload() throws Exception {
        serve(true);
        // An empty queue extra is enough to make the service broadcast its state.
        Intent catchUp = new Intent(context, AudioDownloadService.class)
                .putExtra("Data_Mp3_Track", new ArrayList<Track>());
        start(catchUp);
        assertEquals(List.of(), await(intent -> intent.hasExtra("Data_Mp3_Track"))
                .getSerializableExtra("Data_Mp3_Track"));
        // Cleared so the next wait cannot match the first reply.
        broadcasts.clear();
        Track track = track(6, "/six.mp3");
        queue(track);
        awaitPercent();
        start(catchUp);
        Intent pending = await(intent -> intent.hasExtra("Data_Mp3_Track"));
        // Asked mid-download, the service reports the running track in its queue.
        assertEquals(List.of(track), pending.getSerializableExtra("Data_Mp3_Track"));
        awaitError(0);
    }
}
