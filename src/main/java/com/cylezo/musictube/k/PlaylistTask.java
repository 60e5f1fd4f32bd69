/*
 * Prepares the queue's current song for playing. onStart runs first, on the main thread. The
 * background step then either does nothing, when AppConfig.autoCachePlaying is off, or copies the
 * song's url to a temp file and sets the song's local path to it. onPostExecute reports the song
 * to onSuccess, or calls onFailure when the copy failed.
 */
package com.cylezo.musictube.k;

import android.os.AsyncTask;

import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.fragment.PlaybackQueue;
import com.cylezo.musictube.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Takes the queue's current song off the main thread: with auto-cache on, its stream is saved to
 * a file, which becomes the song's local path. The listener's onSuccess gets that song.
 */
public class PlaylistTask extends AsyncTask<Void, Void, Boolean> {

    private final LoadListener listener;
    /**
     * Taken when the task is built, so a later change of the queue's current song does not affect
     * this task.
     */
    private final Song song = PlaybackQueue.currentSong;

    public PlaylistTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!AppConfig.autoCachePlaying)
            return true;
        // The name comes from the url's hash code in hex, so the same url always maps to the same
        // file, and caching it again overwrites that file. For example, a hash of 255 gives
        // song-ff.
        File file = new File(System.getProperty("java.io.tmpdir"), "song-" + Integer.toHexString(song.getUrl().hashCode()));
        try {
            InputStream in = new URL(song.getUrl()).openStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            song.setLocalPath(file.getPath());
            return true;
        } catch (IOException e) {
            // The partial file is removed, and localPath keeps its earlier value, since it is set
            // only after a full copy.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean cached) {
        if (cached)
            listener.onSuccess(song);
        else
            listener.onFailure();
    }
}
