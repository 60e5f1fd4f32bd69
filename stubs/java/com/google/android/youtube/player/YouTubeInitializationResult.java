/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any
 * registry here). The stand-in player always initializes, so no failure is ever reported.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The real enum also lists failures, such as SERVICE_MISSING.
     */
    SUCCESS
}
