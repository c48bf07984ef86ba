/*
 * Drives DownloadProgressActivity under Robolectric. It checks the catch-up start sent from
 * onCreate, feeds the queue and the progress as two separate broadcasts, and checks the rendered
 * rows. Then it taps a row and checks the cancel intent it sends.
 */
package com.velratec.tasyarosmalamusikmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {
    private static final String ACTION = "com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService";

    @Test
    public void showsQueueWithPercentAndCancelsTappedRow() {
        DownloadProgressActivity activity =
                Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
        // The first started service is the catch-up from onCreate; the absence of STOP_ID_KEY
        // tells it apart from a cancel.
        Intent catchUp = shadowOf(activity).getNextStartedService();
        assertEquals(AudioDownloadService.class.getName(), catchUp.getComponent().getClassName());
        assertTrue(catchUp.hasExtra("Data_Mp3_Track"));
        assertFalse(catchUp.hasExtra("STOP_ID_KEY"));

        Track one = new Track(1, "One", "http://music.invalid/1.mp3");
        Track two = new Track(2, "Two", "http://music.invalid/2.mp3");
        // The queue comes in one broadcast and the percent in a second; the activity keeps the
        // queue from the first while the second sets the percent.
        activity.sendBroadcast(new Intent(ACTION)
                .putExtra("Data_Mp3_Track", new ArrayList<>(Arrays.asList(one, two))));
        activity.sendBroadcast(new Intent(ACTION)
                .putExtra("DOWNLOAD_PATH", two.getUrl()).putExtra("PERCENT_KEY", 42));
        // Broadcast delivery is posted to the main looper, so it must be idled before the rows
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.download_list);
        assertEquals("One", list.getAdapter().getItem(0));
        assertEquals("Two  42 %", list.getAdapter().getItem(1));

        // Tapping row 1 must send index 1 and the second track.
        shadowOf(list).performItemClick(1);
        Intent cancel = shadowOf(activity).getNextStartedService();
        assertEquals(1, cancel.getIntExtra("STOP_ID_KEY", -1));
        assertEquals(two, cancel.getSerializableExtra("Data_Mp3_Track"));
    }
}
