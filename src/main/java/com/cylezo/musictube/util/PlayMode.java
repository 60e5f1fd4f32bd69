/*
 * The state codes run from 0 to 2 and the mode codes from 3 to 5. PlaybackSettings uses 0 for no
 * shuffle and no repeat, the same number as STOPPED.
 */
package com.cylezo.musictube.util;

/** States of the YouTube player, and the play and repeat modes of the music player. */
public class PlayMode {

    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    public static final int SHUFFLE = 3;
    public static final int REPEAT_ALL = 4;
    public static final int REPEAT_ONE = 5;
}
