/*
 * Holds the YouTube developer key as a mutable static for other code.
 */
package com.cylezo.musictube.config;

public class ApiConfig {

    /** Developer key for the YouTube player; none is set here. */
    public static String YOUTUBE_API_KEY = "";
}
