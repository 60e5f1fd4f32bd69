/*
 * Keeps a SQLite table of played songs, one row per url, shared through one instance built on the
 * application context. add writes or overwrites a song's row stamped with the current time, and
 * contains asks whether a url has a row. SQLiteOpenHelper opens the database lazily on the first
 * read or write, and calls onCreate to build the table the first time.
 */
package com.cylezo.musictube.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylezo.musictube.model.Song;

/**
 * The songs played, by url, with the time each was last played.
 */
public class HistoryStore extends SQLiteOpenHelper {

    /**
     * The one instance: made on the first getInstance call and returned by every later call.
     */
    private static HistoryStore instance;

    private HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    public static HistoryStore getInstance(Context context) {
        // The application context is passed on instead of the caller's, so a short-lived activity
        // given here is not the one the helper keeps.
        if (instance == null)
            instance = new HistoryStore(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (url TEXT PRIMARY KEY, title TEXT, artist TEXT, played INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean contains(Song song) {
        // Selects only a constant, since only whether a row exists matters. The url is bound as an
        // argument, not pasted into the SQL.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM history WHERE url = ?", new String[]{song.getUrl()});
        try {
            // moveToFirst is true only when at least one row matched.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void add(Song song) {
        ContentValues values = new ContentValues();
        values.put("url", song.getUrl());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("played", System.currentTimeMillis());
        // url is the primary key, so CONFLICT_REPLACE makes a second add of the same url replace
        // its row. played then holds the latest play time, in milliseconds since the epoch.
        getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
