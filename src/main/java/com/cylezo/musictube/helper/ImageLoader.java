/*
 * Sets image views from URLs through a memory cache of decoded bitmaps keyed by URL. init creates
 * the cache and must run before display. On a hit, display sets the bitmap at once. On a miss,
 * display downloads and decodes on the thread-pool executor, then on the main thread caches the
 * bitmap and sets it. A failed download or decode leaves the view unchanged and caches nothing.
 */
package com.cylezo.musictube.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows images from their URLs, fetched off the main thread and kept in memory.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private LruCache<String, Bitmap> cache;

    public static ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void init() {
        if (cache == null)
            cache = new LruCache<String, Bitmap>(32);
    }

    public void display(final String url, final ImageView view) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream returns null when the bytes are not an image, and
                        // onPostExecute treats that like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // Only non-null bitmaps are cached, so a URL that failed is fetched again on
                    // its next display.
                    cache.put(url, bitmap);
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
