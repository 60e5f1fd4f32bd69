/*
 * Fetches text from the song server, one GET per task, on the thread-pool executor, and hands it
 * to a RetrieveCallback on the main thread. Each static retrieve builds a path after
 * AppConfig.serverUrl and starts a new task. doInBackground records the HTTP status and returns
 * the body, or null on any non-200 status or I/O failure. onPostExecute picks onSuccess or onError
 * from that result.
 */
package com.cylezo.musictube.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.cylezo.musictube.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the song server off the main thread and answers on it.
 */
public class SongRetriever extends AsyncTask<Void, Void, String> {

    private final String address;
    private final RetrieveCallback callback;
    /**
     * Stays -1 when no response code was read, as when the connection fails, and that -1 is what
     * onError then gets.
     */
    private int status = -1;

    private SongRetriever(String address, RetrieveCallback callback) {
        // serverUrl is read when the task is made, so changing it later does not redirect tasks
        // already built.
        this.address = AppConfig.serverUrl + address;
        this.callback = callback;
    }

    /** The start list. */
    public static void retrieve(Context context, RetrieveCallback callback) {
        new SongRetriever("start", callback).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /** The songs matching every word of the query. */
    public static void retrieve(Context context, String query, RetrieveCallback callback) {
        // URLEncoder turns spaces into plus signs: the query "a b" gives search?q=a+b.
        new SongRetriever("search?q=" + encode(query), callback).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /** The numbered list, for the chosen nation. */
    public static void retrieve(Context context, int number, RetrieveCallback callback) {
        // The nation is read from the settings at request time. An empty nation gives "nation="
        // with no value.
        new SongRetriever("list?number=" + number + "&nation=" + encode(PlaybackSettings.getInstance(context).getNation()), callback).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                // The body is decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                // Runs on every path, including a non-200 status, so the connection is released.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null)
            callback.onSuccess(result);
        else
            callback.onError(status);
    }
}
