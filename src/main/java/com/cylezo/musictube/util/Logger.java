/*
 * Writes info messages to the Android log under the musictube tag.
 */
package com.cylezo.musictube.util;

import android.util.Log;

public class Logger {

    public static void info(String message) {
        Log.i("musictube", message);
    }
}
