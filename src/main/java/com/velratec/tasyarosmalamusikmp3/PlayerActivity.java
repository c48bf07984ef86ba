/*
 * Binds ExoPlayerService when created and waits for the connection before doing anything with it.
 * Once connected, if the intent carries a playlist, the saved shuffle and repeat settings go to
 * the service first, and then the playlist goes to setPlaylist with the POSITION extra as its
 * start index. The title view then shows the service's current track. The download button sends
 * that current track to AudioDownloadService. The service field stays null until the connection
 * arrives and after a disconnect.
 */
package com.velratec.tasyarosmalamusikmp3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService;
import com.velratec.tasyarosmalamusikmp3.service.ExoPlayerService;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.ExtraKeys;
import unnamed.Track;

/**
 * The app's start: binds ExoPlayerService and hands it the playlist of its intent, with the saved
 * shuffle and repeat settings.
 */
public class PlayerActivity extends Activity {
    /**
     * Set only in onServiceConnected; the download button checks it for null, because the bind
     * answers later on the main thread.
     */
    private ExoPlayerService service;
    private TextView titleView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ExoPlayerService.LocalBinder) binder).getService();
            ArrayList<Track> playlist =
                    (ArrayList<Track>) getIntent().getSerializableExtra(ExtraKeys.PLAYLIST);
            // Without a playlist extra, the service keeps whatever it already holds, and the title
            // still comes from its current track.
            if (playlist != null) {
                // The settings are applied before setPlaylist, so they are already in place when
                // the playlist is handed over.
                service.setShuffle(AppPreferences.getShufflePlay(PlayerActivity.this));
                service.setRepeatMode(AppPreferences.getReplayingPlay(PlayerActivity.this));
                // A missing POSITION extra starts at index 0.
                service.setPlaylist(playlist, getIntent().getIntExtra(ExtraKeys.POSITION, 0));
            }
            if (service.getCurrentTrack() != null) {
                titleView.setText(service.getCurrentTrack().getTitle());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleView = findViewById(R.id.track_title);
        // A tap before the connection arrives, or while the service has no current track, starts
        // nothing.
        findViewById(R.id.download_button).setOnClickListener(view -> {
            if (service != null && service.getCurrentTrack() != null) {
                startService(new Intent(this, AudioDownloadService.class)
                        .putExtra(ExtraKeys.TRACK, service.getCurrentTrack()));
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not already running; onServiceConnected
        // runs later, not during this call.
        bindService(new Intent(this, ExoPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(connection);
        super.onDestroy();
    }
}
