/*
 * Shows the download queue as one list row per track, with the running download's percent after
 * its title. The receiver replaces the stored queue and progress from each broadcast on the
 * service's action and redraws the list. onCreate registers that receiver and then starts
 * AudioDownloadService with the current queue, which makes the service re-broadcast its state. A
 * tap on a row starts the service again with that row's index and track as a cancel request, and
 * onDestroy unregisters the receiver.
 */
package com.velratec.tasyarosmalamusikmp3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService;

import java.util.ArrayList;

import unnamed.Track;

/**
 * The download queue, from AudioDownloadService's broadcasts; a tap on a row cancels it.
 */
public class DownloadProgressActivity extends Activity {
    /**
     * Starts empty, so showTracks and a tap have a list before the first broadcast arrives; each
     * broadcast that carries a queue replaces it whole.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Only the row whose track URL equals this value gets the percent appended.
     */
    private String runningUrl;
    private int percent;
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // A broadcast may carry the queue, the progress, both or neither; fields it lacks keep
            // their earlier values, and the list is redrawn in every case.
            if (intent.hasExtra("Data_Mp3_Track")) {
                tracks = (ArrayList<Track>) intent.getSerializableExtra("Data_Mp3_Track");
            }
            if (intent.hasExtra("PERCENT_KEY")) {
                // A percent broadcast without DOWNLOAD_PATH sets this to null, and then no row
                // shows a percent.
                runningUrl = intent.getStringExtra("DOWNLOAD_PATH");
                percent = intent.getIntExtra("PERCENT_KEY", 0);
            }
            showTracks();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.download_list);
        list.setAdapter(adapter);
        // Row positions match indexes in tracks because showTracks adds one row per track, in list
        // order.
        list.setOnItemClickListener((parent, view, position, id) ->
                startService(new Intent(this, AudioDownloadService.class)
                        .putExtra("STOP_ID_KEY", position)
                        .putExtra("Data_Mp3_Track", tracks.get(position))));
        // The receiver is registered before the catch-up start below, so the service's reply
        // broadcast can be received.
        registerReceiver(receiver,
                new IntentFilter("com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService"));
        // any intent carrying Data_Mp3_Track makes the service re-broadcast its progress and queue
        startService(new Intent(this, AudioDownloadService.class)
                .putExtra("Data_Mp3_Track", tracks));
    }

    /**
     * Rebuilds every row from scratch. For example, with runningUrl equal to the second track's
     * URL and percent 42, the rows read "One" and "Two  42 %".
     */
    private void showTracks() {
        adapter.clear();
        for (Track track : tracks) {
            adapter.add(track.getUrl().equals(runningUrl)
                    ? track.getTitle() + "  " + percent + " %" : track.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
