/*
 * Wraps one SQLite table keyed by id. insertRecord writes a full row, the update methods change a
 * row's progress or state by id, and query rebuilds DownloadRecord objects for the finders. Rows
 * come back in rowid order, which is insertion order, so the queue's order survives a restart.
 * DownloadTask calls updateProgress and updateState when a run ends.
 */
package app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadTask;

/**
 * Keeps DownloadManager's tasks in a SQLite table, so the queue survives a restart. Registered in
 * the ServiceRegistry under its class name.
 */
public class DownloadDao extends SQLiteOpenHelper {

    private static final String TABLE = "download";

    public DownloadDao(Context context) {
        // Version 1. onUpgrade is empty, so a higher version would leave the existing table
        // unchanged.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, path TEXT, url TEXT,"
                + " state INTEGER, downloaded_bytes INTEGER, content_length INTEGER, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertRecord(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("name", record.name);
        values.put("path", record.path);
        values.put("url", record.url);
        values.put("state", record.state);
        values.put("downloaded_bytes", record.downloadedBytes);
        values.put("content_length", record.contentLength);
        values.put("priority", record.priority);
        // A record with an existing id is replaced. SQLite's REPLACE deletes the old row and
        // inserts a new one, which takes a new rowid and so moves the record to the end of the
        // query order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteRecord(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public void updateState(String id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    public void updateProgress(String id, long downloadedBytes, long contentLength) {
        ContentValues values = new ContentValues();
        values.put("downloaded_bytes", downloadedBytes);
        values.put("content_length", contentLength);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    public DownloadRecord findRecord(String id) {
        List<DownloadRecord> records = query("id = ?", id);
        // Null when no row has the id; the primary key allows at most one.
        return records.isEmpty() ? null : records.get(0);
    }

    public List<DownloadRecord> getPendingRecords() {
        // Everything not finished, meaning new, paused and failed rows, so failed downloads come
        // back with the pending ones.
        return query("state != ?", String.valueOf(DownloadTask.STATE_FINISHED));
    }

    public List<DownloadRecord> getFinishedRecords() {
        return query("state = ?", String.valueOf(DownloadTask.STATE_FINISHED));
    }

    private List<DownloadRecord> query(String selection, String arg) {
        List<DownloadRecord> records = new ArrayList<>();
        // All columns, with one bound argument, ordered by rowid so results follow insertion
        // order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, new String[]{arg}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // rather than reading index -1.
                record.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                record.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                record.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                record.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                record.downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_bytes"));
                record.contentLength = cursor.getLong(cursor.getColumnIndexOrThrow("content_length"));
                record.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
                records.add(record);
            }
        } finally {
            // Closed in finally, so a row that throws still releases the cursor.
            cursor.close();
        }
        return records;
    }
}
