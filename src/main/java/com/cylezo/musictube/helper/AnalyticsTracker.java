/*
 * start calls l.a with the application context; trackScreen sends a screen name through l.a of the
 * static context set by setContext, which must run first.
 */
package com.cylezo.musictube.helper;

import android.content.Context;

import com.google.b.a.a.l;

/**
 * Records screens with the analytics library.
 */
public class AnalyticsTracker {

    private static Context context;
    private final Context applicationContext;

    public AnalyticsTracker(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Sets the library up for the application. */
    public void start() {
        l.a(applicationContext);
    }

    public static void setContext(Context context) {
        AnalyticsTracker.context = context;
    }

    public static void trackScreen(String screenName) {
        l.a(context).a(screenName);
    }
}
