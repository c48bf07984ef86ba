/*
 * Keeps a single SQLite table of tracks (id, title, URL, local path) in a named database file.
 * open must be called before addTrack or any lookup, since database stays null until then; close
 * closes the helper. Lookups by id or URL return the path column of the first matching row, or
 * null when no row matches.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloaded tracks: id, title, URL and the local file path, in SQLite.
 */
public class DownloadDatabase {
    private final SQLiteOpenHelper helper;
    /**
     * Protected so HistoryDatabase can query the same handle.
     */
    protected SQLiteDatabase database;

    public DownloadDatabase(Context context) {
        this(context, "downloads.db");
    }

    /**
     * The file name is a parameter so HistoryDatabase can reuse the schema in its own file.
     */
    DownloadDatabase(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // No key or uniqueness: adding the same track twice stores two rows.
                db.execSQL("CREATE TABLE tracks (id INTEGER, title TEXT, url TEXT, path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addTrack(Track track) {
        ContentValues values = new ContentValues();
        values.put("id", track.getId());
        values.put("title", track.getTitle());
        values.put("url", track.getUrl());
        values.put("path", track.getFilePath());
        database.insert("tracks", null, values);
    }

    public boolean isDownloaded(int id) {
        // A row whose path column is NULL also counts as not downloaded, because getString returns
        // null for it.
        return getPathById(id) != null;
    }

    public String getPathById(int id) {
        return getPath("id = ?", String.valueOf(id));
    }

    public String getPathByUrl(String url) {
        return getPath("url = ?", url);
    }

    private String getPath(String where, String value) {
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = database.query("tracks", new String[]{"path"}, where,
                new String[]{value}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
