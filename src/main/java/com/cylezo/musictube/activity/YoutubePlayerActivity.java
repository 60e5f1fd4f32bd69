/*
 * Keeps two static flags shared across the app; instances hold no state.
 */
package com.cylezo.musictube.activity;

/**
 * The YouTube player's shared flags: whether the main screen is in the background, and whether a
 * video is playing.
 */
public class YoutubePlayerActivity {

    public static boolean inBackground = false;
    public static boolean playing = false;
}
