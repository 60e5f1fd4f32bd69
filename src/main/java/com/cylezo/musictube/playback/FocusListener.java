/*
 * Told by AudioFocusHelper when focus returns or is lost, and whether ducking is allowed.
 */
package com.cylezo.musictube.playback;

public interface FocusListener {

    void onGained();

    void onLost(boolean canDuck);
}
