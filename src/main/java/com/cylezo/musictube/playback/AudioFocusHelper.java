/*
 * Holds the music stream's audio focus for one FocusListener. request asks for lasting focus and
 * reports whether it was granted at once, and abandon gives it up. The system then calls
 * onAudioFocusChange, which maps a gain to onGained and every other change to onLost. onLost gets
 * true only for a transient loss that allows ducking.
 */
package com.cylezo.musictube.playback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up the music stream's audio focus, and tells its listener when focus comes
 * and goes.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean request() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandon() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            listener.onGained();
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            listener.onLost(true);
        else
            listener.onLost(false);
    }
}
