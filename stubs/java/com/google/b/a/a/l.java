/*
 * Stand-in for the analytics library's tracker class, which the app reaches by its obfuscated name
 * com.google.b.a.a.l (the library is served by no registry here). It sends nothing anywhere: it
 * keeps the activities started and the screen names it is told, in order.
 */
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class l {

    private static l instance;

    public final ArrayList<String> started = new ArrayList<String>();
    public final ArrayList<String> screens = new ArrayList<String>();

    public static l a(Context context) {
        if (instance == null)
            instance = new l();
        return instance;
    }

    public void a(Activity activity) {
        started.add(activity.getClass().getName());
    }

    public void a(String screenName) {
        screens.add(screenName);
    }
}
