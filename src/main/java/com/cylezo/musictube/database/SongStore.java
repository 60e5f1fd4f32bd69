/*
 * Persists songs in one SQLite table keyed by url, through a single helper shared app-wide; update
 * writes every column of a Song at once.
 */
package com.cylezo.musictube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylezo.musictube.model.Song;

/**
 * The songs' stored state, position, cached file and time, by url.
 */
public class SongStore extends SQLiteOpenHelper {

    private static SongStore instance;

    private SongStore(Context context) {
        super(context, "songs.db", null, 1);
    }

    /**
     * Holds the application context, so the shared helper does not keep an activity alive.
     */
    public static SongStore getInstance(Context context) {
        if (instance == null)
            instance = new SongStore(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each url has at most one row.
        db.execSQL("CREATE TABLE songs (url TEXT PRIMARY KEY, title TEXT, artist TEXT, video_id TEXT, "
                + "state INTEGER, position INTEGER, local_path TEXT, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the song, or replaces its row. */
    public void update(Song song) {
        ContentValues values = new ContentValues();
        values.put("url", song.getUrl());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("video_id", song.getVideoId());
        values.put("state", song.getState());
        values.put("position", song.getPosition());
        values.put("local_path", song.getLocalPath());
        values.put("timestamp", song.getTimestamp());
        // CONFLICT_REPLACE drops the old row for the url and inserts the new one, so every column
        // takes the song's current value, nulls included.
        getWritableDatabase().insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
