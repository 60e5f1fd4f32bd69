/*
 * Keeps app-wide settings and flags as mutable statics that any class may read and change, with no
 * synchronization.
 */
package com.cylezo.musictube.config;

/**
 * Global settings and flags. serverUrl is the song server's address: this machine, at the port the
 * server stand-in listens on.
 */
public class AppConfig {

    public static String serverUrl = "http://localhost:8642/";

    public static boolean showHelpUs = true;
    public static boolean showAdsOnStart = true;
    /** Set when an ad update came due while the app was in the background. */
    public static boolean pendingUpdate = false;
    public static boolean autoCachePlaying = false;
    /** False after the start list failed to load. */
    public static boolean onlineMode = true;
    public static boolean finishOnExit = true;

    /** ServiceMusic counts down from serviceTime, one tick a second; every tickInterval ticks is an ad update. */
    public static int serviceTime = 1800;
    /**
     * With the defaults, 1800 ticks at one a second last 30 minutes, and an update every 300 ticks
     * gives six of them.
     */
    public static int tickInterval = 300;

    public static int maxSongRetries = 3;
    public static int maxStreamErrors = 3;
}
