/*
 * Hosts PlaylistFragment as the whole content of the screen.
 */
package com.cylezo.musictube.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cylezo.musictube.fragment.PlaylistFragment;

/**
 * The music player: the playlist and the now-playing panel.
 */
public class MusicPlayerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the old fragment, so adding only on a fresh
        // start avoids a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlaylistFragment()).commit();
    }
}
