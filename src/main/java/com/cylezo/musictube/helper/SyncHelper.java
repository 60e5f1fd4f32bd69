/*
 * Wraps the ad network's calls for one activity. getInstance keeps a single helper and replaces it
 * when asked for a different activity, so each call goes to the activity last passed in. init,
 * showAds and release each hand that activity to AdNetwork.
 */
package com.cylezo.musictube.helper;

import android.app.Activity;

import com.cylezo.musictube.config.AppConfig;

import ads.AdNetwork;

/**
 * Shows the ad network's ads for the activity it was last asked for.
 */
public class SyncHelper {

    private static SyncHelper instance;
    private final Activity activity;

    private SyncHelper(Activity activity) {
        this.activity = activity;
    }

    public static SyncHelper getInstance(Activity activity) {
        // Compares by identity, so the same activity object gets the same helper back.
        if (instance == null || instance.activity != activity)
            instance = new SyncHelper(activity);
        return instance;
    }

    public void init() {
        AdNetwork.init(activity);
    }

    public void showAds() {
        AdNetwork.show(activity);
    }

    /** A due update shows an ad once and clears the pending flag. */
    public void update(boolean due) {
        if (due) {
            AppConfig.pendingUpdate = false;
            showAds();
        }
    }

    public void release() {
        AdNetwork.release(activity);
    }
}
