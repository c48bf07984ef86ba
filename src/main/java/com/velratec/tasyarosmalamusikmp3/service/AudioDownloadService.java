/*
 * Downloads audio tracks to external storage one request at a time and reports on them by
 * broadcast. onStartCommand sees each request first, on the main thread: it records cancels in
 * cancelledTracks, adds new tracks to pendingTracks and broadcasts the pending list, then lets
 * IntentService queue the intent for onHandleIntent on its worker thread. onHandleIntent skips
 * cancelled or already recorded tracks and hands the rest to downloadTrack. downloadTrack streams
 * the bytes to a file, checks cancelledTracks after every read, updates a progress notification
 * and broadcasts percent, cancel, error or completion. A finished file path is stored in
 * DownloadDatabase, so a later request for the same track id is skipped.
 */
package com.velratec.tasyarosmalamusikmp3.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.velratec.tasyarosmalamusikmp3.DownloadProgressActivity;
import com.velratec.tasyarosmalamusikmp3.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.DeviceUtils;
import unnamed.DownloadDatabase;
import unnamed.ExtraKeys;
import unnamed.NotificationHelper;
import unnamed.Track;

public class AudioDownloadService extends IntentService {
    /**
     * Scratch intent reused by several methods for each broadcast or notification they build.
     */
    Intent intent;

    OutputStream outputStream;
    InputStream inputStream;

    /**
     * Track of the latest request seen by either onStartCommand or onHandleIntent, so it may name
     * a queued track rather than the one downloading.
     */
    Track currentTrack;

    /**
     * Path of the file being written; reset to null at the start of each download so the cleanup
     * in the catch block can tell whether a file was named.
     */
    String filePath;
    NotificationHelper.Builder notificationBuilder;
    NotificationManager notificationManager;

    // CANCELLED AUDIO TRACK
    private ArrayList<Track> cancelledTracks = new ArrayList<Track>();

    // PENDING AUDIO TRACK
    private ArrayList<Track> pendingTracks = new ArrayList<Track>();

    /**
     * Percent of the current download, 0 to 100, or 0 when the server gives no length;
     * onStartCommand re-broadcasts it when a status request arrives.
     */
    int progressPercent = 0;

    public AudioDownloadService(String name) {
        super(name);
    }

    /**
     * No-argument constructor the system uses to create the service; the worker thread name is
     * empty.
     */
    public AudioDownloadService() {
        super("");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        intent = new Intent("com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.hasExtra(ExtraKeys.TRACK)) {

            currentTrack = (Track) intent.getSerializableExtra(ExtraKeys.TRACK);
            // A track cancelled while it waited in the queue is skipped.
            if (indexOfUrl(cancelledTracks, currentTrack.getUrl()) < 0) {
                // The database is opened and closed around a single lookup, so no handle stays
                // open during the download.
                DownloadDatabase downloadDatabase = new DownloadDatabase(this);
                downloadDatabase.open();

                boolean alreadyDownloaded = downloadDatabase
                        .isDownloaded(currentTrack.getId());
                downloadDatabase.close();

                // A track already recorded in the download database is not fetched again. It goes
                // into the cancelled list until the same URL is requested again.
                if (!alreadyDownloaded) {
                    downloadTrack(currentTrack);
                } else {
                    cancelledTracks.add(currentTrack);
                    pendingTracks.remove(currentTrack);
                }
            }
        }

    }

    /**
     * Runs on the main thread before the intent is queued. This is how a cancel reaches a download
     * already in progress: the loop in downloadTrack sees the track in cancelledTracks on its next
     * read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String stopId = intent.getExtras().getString(
                "STOP_ID_KEY");

        // A cancel request carries the track and its position in the pending list under
        // STOP_ID_KEY; the position, not the track, selects what leaves pendingTracks.
        if (intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")) {

            Log.i("CANCEL", "" + stopId);

            Track track = (Track) intent
                    .getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);
            int stopPosition = intent.getExtras().getInt("STOP_ID_KEY");
            pendingTracks.remove(stopPosition);
            broadcastUpdate();

        }


        if (intent.hasExtra(ExtraKeys.TRACK)) {

            currentTrack = (Track) intent.getSerializableExtra(ExtraKeys.TRACK);
            // A new request lifts an earlier cancel of the same URL.
            int cancelled;
            while ((cancelled = indexOfUrl(cancelledTracks, currentTrack.getUrl())) >= 0) {
                cancelledTracks.remove(cancelled);
            }
            // Matching is by URL, ignoring case, so a repeated request does not add a second
            // pending entry.
            if (indexOfUrl(pendingTracks, currentTrack.getUrl()) < 0) {
                pendingTracks.add(currentTrack);
            }
            Log.i("ADDED", "" + currentTrack.getTitle());

        }

        // A request carrying Data_Mp3_Track, such as a cancel or a status query, also gets the
        // current track's percent and the pending list back.
        if (intent.hasExtra("Data_Mp3_Track")) {


            if (currentTrack != null) {
                intent = new Intent("com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
                intent.putExtra("DOWNLOAD_PATH", currentTrack.getUrl());
                intent.putExtra("PERCENT_KEY", progressPercent);
                this.sendBroadcast(intent);
            }

            broadcastUpdate();

        }


        // The base class queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);


    }

    /**
     * Sends the whole pending list under Data_Mp3_Track on the service's own broadcast action.
     */
    private void broadcastUpdate() {
        intent = new Intent("com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
        intent.putExtra("Data_Mp3_Track", pendingTracks);
        this.sendBroadcast(intent);
        Log.i("GET", "GETUPDATE");
    }

    /**
     * Linear scan that returns the first index whose URL equals url ignoring case, or -1 when none
     * does or the list is empty.
     */
    private int indexOfUrl(ArrayList<Track> audioTracks, String url) {
        for (int i = 0; i < audioTracks.size(); i++) {
            if (audioTracks.get(i).getUrl().equalsIgnoreCase(url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when DeviceUtils.isConnected reports no connection, and writes nothing unless
     * the download folder exists or can be made. The notification with id 11556 starts
     * indeterminate, then shows the percent; it is cancelled on completion, on cancel and on
     * error.
     */
    private void downloadTrack(Track track) {

        if (DeviceUtils.isConnected(this)) {

            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationBuilder = new NotificationHelper.Builder(this);

            intent = new Intent(this, DownloadProgressActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, 0);

            notificationBuilder
                    .setTitle("Download " + track.getTitle())
                    .setText(getResources().getString(R.string.download_in_progress))
                    .setIcon(R.drawable.ic_launcher).setIntent(contentIntent);
            notificationBuilder.setProgress(0, 0, true);
            notificationManager.notify(11556, notificationBuilder.build());

            filePath = null;
            try {

                URL url = new URL(track.getUrl());

                URLConnection connection = url.openConnection();

                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int contentLength = connection.getContentLength();

                if (DeviceUtils.createFolder(getResources().getString(
                        R.string.download_folder))) {

                    inputStream = new BufferedInputStream(
                            connection.getInputStream(), 8192);

                    // The file name is a random UUID with no extension, so two downloads never
                    // share a file and the title plays no part in the path.
                    filePath = Environment.getExternalStorageDirectory()
                            + "/"
                            + getResources().getString(
                            R.string.download_folder) + "/"
                            + UUID.randomUUID().toString();

                    Log.i("tess", filePath);

                    outputStream = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;

                    while ((count = inputStream.read(data)) != -1) {
                        // stop when the track has been cancelled

                        if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {

                            notificationBuilder.setText(getResources()
                                    .getString(R.string.download_cancel));

                            notificationManager.cancel(11556);

                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();

                            pendingTracks.remove(track);

                            broadcastUpdate();

                            intent = new Intent("com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
                            // ERROR_DOWNLOAD 3 marks a cancel, 2 an exception and 0 a completed
                            // download.
                            intent.putExtra("ERROR_DOWNLOAD", 3);
                            intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            intent.putExtra("PERCENT_KEY", 0);
                            this.sendBroadcast(intent);

                            try {
                                File f = new File(filePath);
                                f.delete();
                            } catch (Exception e) {
                            }

                            return;
                        }
                        // URLConnection reports -1 for an unknown length, which yields 0 percent.
                        // Example: with contentLength 4,000,000 and 1,000,000 bytes read, total *
                        // 100 / contentLength gives 25; the product is computed as a long.
                        total += count;
                        // publishing the progress....
                        progressPercent = contentLength > 0
                                ? (int) ((total * 100) / contentLength) : 0;

                        outputStream.write(data, 0, count);

                        // communicate with Activity during download

                        notificationBuilder.setText(progressPercent + " %");
                        notificationBuilder.setProgress(100, progressPercent, false);
                        notificationManager.notify(11556,
                                notificationBuilder.build());

                        // A broadcast and a notification update follow every read of up to 1024
                        // bytes, not only changes of percent.
                        intent = new Intent(
                                "com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
                        intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        intent.putExtra("PERCENT_KEY", progressPercent);
                        this.sendBroadcast(intent);

                    }

                    // Broadcast when done

                    notificationBuilder.setText(getResources().getString(
                            R.string.download_ok));
                    notificationManager.cancel(11556);

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // The path is recorded in DownloadDatabase only after the streams are flushed
                    // and closed, so the record is written once the file is complete.
                    pendingTracks.remove(track);
                    track.setFilePath(filePath);
                    DownloadDatabase downloadDatabase = new DownloadDatabase(this);
                    downloadDatabase.open();
                    downloadDatabase.addTrack(track);
                    downloadDatabase.close();

                    intent = new Intent(
                            "com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
                    // Completion is reported by track id under COMPLETE_ID, while progress and
                    // errors use the URL under DOWNLOAD_PATH.
                    intent.putExtra("ERROR_DOWNLOAD", 0);
                    intent.putExtra("COMPLETE_ID", track.getId());
                    track.setFilePath(filePath);

                    this.sendBroadcast(intent);
                    broadcastUpdate();

                }

            } catch (Exception e) {

                // Failures from URL parsing, connecting, reading or writing end here; the pending
                // entry is dropped so the broadcast list no longer shows the track.
                e.printStackTrace();

                Log.e("DOWNLOAD ERROR", "download error");

                notificationManager.cancel(11556);

                intent = new Intent(
                        "com.velratec.tasyarosmalamusikmp3.service.AudioDownloadService");
                intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                intent.putExtra("ERROR_DOWNLOAD", 2);
                pendingTracks.remove(track);

                this.sendBroadcast(intent);

                // Either stream may still be null if the failure came before it was opened; the
                // empty catch absorbs that.
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (Exception ex) {
                }

                // filePath is null if this download failed before making its file.
                try {
                    File f = new File(filePath);
                    f.delete();
                } catch (Exception ex) {
                }

                return;
            }

        }

    }
}
