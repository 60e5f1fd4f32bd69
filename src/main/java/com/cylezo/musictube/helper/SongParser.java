/*
 * Turns the text of a server answer into Song objects, in array order. A missing field of a song
 * becomes an empty string, since optString is used. A missing songs array, an entry that is not an
 * object, or text that is not JSON throws JSONException. The catch then drops any songs already
 * parsed, so the result is all or nothing.
 */
package com.cylezo.musictube.helper;

import com.cylezo.musictube.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the songs of a server answer: {"songs": [{"title", "artist", "videoId", "url",
 * "thumbnailUrl"}, ...]}. An answer that can't be read gives an empty list.
 */
public class SongParser {

    public static ArrayList<Song> parse(String answer) {
        ArrayList<Song> songs = new ArrayList<Song>();
        try {
            JSONArray array = new JSONObject(answer).getJSONArray("songs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject song = array.getJSONObject(i);
                // For example, {"songs":[{"title":"A"}]} gives one song titled A with every other
                // field empty.
                songs.add(new Song(song.optString("title"), song.optString("artist"), song.optString("videoId"),
                        song.optString("url"), song.optString("thumbnailUrl")));
            }
        } catch (JSONException e) {
            songs.clear();
        }
        return songs;
    }
}
