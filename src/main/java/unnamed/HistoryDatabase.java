/*
 * Reads played tracks back whole by id from the tracks table kept in history.db.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * The played tracks: the same table as DownloadDatabase, in a file of its own.
 */
public class HistoryDatabase extends DownloadDatabase {

    public HistoryDatabase(Context context) {
        super(context, "history.db");
    }

    public Track getTrack(int id) {
        try (Cursor cursor = database.query("tracks", new String[]{"title", "url", "path"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes 0, 1 and 2 follow the projection order: title, url, path.
            Track track = new Track(id, cursor.getString(0), cursor.getString(1));
            track.setFilePath(cursor.getString(2));
            return track;
        }
    }
}
