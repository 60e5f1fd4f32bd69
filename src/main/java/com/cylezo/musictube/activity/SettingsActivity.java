/*
 * Builds the settings screen from R.xml.settings with the deprecated PreferenceActivity call,
 * whose warning the annotation silences.
 */
package com.cylezo.musictube.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cylezo.musictube.R;

/**
 * Edits auto-cache, shuffle and repeat, in the store PlaybackSettings reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
