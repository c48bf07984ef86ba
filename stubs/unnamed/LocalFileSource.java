/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a file; opening it again starts it over. */
public class LocalFileSource implements ByteSource {
    protected InputStream input;
    protected Uri uri;

    public static class ReadException extends IOException {
        public ReadException(IOException cause) {
            super(cause);
        }
    }

    @Override
    public long open(SourceSpec spec) throws ReadException {
        close();
        File file = new File(spec.uri.getPath());
        try {
            input = new FileInputStream(file);
        } catch (IOException e) {
            throw new ReadException(e);
        }
        uri = spec.uri;
        return file.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ReadException {
        try {
            return input.read(buffer, offset, length);
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws ReadException {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            throw new ReadException(e);
        } finally {
            input = null;
        }
    }
}
