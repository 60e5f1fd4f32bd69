/*
 * Loads the device's songs on a background thread. onPreExecute sets PlaybackService.state to
 * Retrieving on the main thread, and doInBackground reads the media store. onPostExecute adds the
 * songs only if PlaylistFragment.playlist is still empty, then calls onStopped whether or not they
 * were added.
 */
package com.cylezo.musictube.playback;

import android.os.AsyncTask;

import com.cylezo.musictube.fragment.PlaylistFragment;
import com.cylezo.musictube.model.Song;

import java.util.ArrayList;

/**
 * Reads the device's music off the main thread into the playlist, when the playlist is empty. The
 * music service is Retrieving meanwhile.
 */
public class SongLoader extends AsyncTask<Void, Void, ArrayList<Song>> {

    public interface LoadListener {
        /** Loading has ended. */
        void onStopped();
    }

    private final MediaStoreHelper helper;
    private final LoadListener listener;

    public SongLoader(MediaStoreHelper helper, LoadListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        PlaybackService.state = PlaybackService.PlayerState.Retrieving;
    }

    @Override
    protected ArrayList<Song> doInBackground(Void... params) {
        return helper.getSongs();
    }

    @Override
    protected void onPostExecute(ArrayList<Song> songs) {
        // The check comes after loading, so songs put in the playlist in the meantime stay and the
        // loaded ones are dropped.
        if (PlaylistFragment.playlist.isEmpty())
            PlaylistFragment.playlist.addAll(songs);
        listener.onStopped();
    }
}
