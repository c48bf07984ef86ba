/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a file; opening it again starts it over. */
public class FileDataSource implements DataSource {
    protected InputStream input;
    protected Uri uri;

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    @Override
    public long open(DataSpec spec) throws FileDataSourceException {
        close();
        File file = new File(spec.uri.getPath());
        try {
            input = new FileInputStream(file);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
        uri = spec.uri;
        // This stub always returns the whole file's length, while ExoPlayer's FileDataSource
        // honours the spec's position and length.
        return file.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws FileDataSourceException {
        try {
            return input.read(buffer, offset, length);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            input = null;
        }
    }
}
