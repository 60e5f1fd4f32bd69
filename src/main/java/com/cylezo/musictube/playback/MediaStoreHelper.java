/*
 * Lists the device's music files as Song objects sorted by title. getSongs queries the external
 * audio table for rows flagged as music. Each row's id, title, artist and file path become a
 * device song with state 1.
 */
package com.cylezo.musictube.playback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cylezo.musictube.model.Song;

import java.util.ArrayList;

/**
 * Reads the device's music from the media store.
 */
public class MediaStoreHelper {

    private final ContentResolver resolver;

    public MediaStoreHelper(ContentResolver resolver, Context context) {
        this.resolver = resolver;
    }

    public ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<Song>();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // query can return null, and then the list is empty.
        if (cursor == null)
            return songs;
        try {
            while (cursor.moveToNext())
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        } finally {
            // Closed in finally, so the cursor is released even if building a song throws.
            cursor.close();
        }
        return songs;
    }
}
