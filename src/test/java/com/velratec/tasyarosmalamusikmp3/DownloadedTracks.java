package com.velratec.tasyarosmalamusikmp3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import unnamed.DownloadDatabase;
import unnamed.Track;

/**
 * Test helper: audio files recorded in the download database, as AudioDownloadService leaves
 * them, which is how the player comes to play a local file.
 */
public class DownloadedTracks {

    /** Writes a file that the media engine stand-in times at the given length. */
    public static File write(File file, long millis) throws IOException {
        // 16 bytes per millisecond, e.g. 500 ms gives 8000 bytes. The cast binds to millis before
        // the multiply.
        Files.write(file.toPath(), new byte[(int) millis * 16]);
        return file;
    }

    public static Track record(Context context, File file, int id, String url) {
        Track track = new Track(id, file.getName(), url);
        track.setFilePath(file.getPath());
        // Writes to downloads.db, the same file the download service records into.
        DownloadDatabase downloads = new DownloadDatabase(context);
        downloads.open();
        downloads.addTrack(track);
        downloads.close();
        return track;
    }
}
