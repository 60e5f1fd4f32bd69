/*
 * Sets the window title from the title extra; no other extra is read and no layout is set.
 */
package com.cylezo.musictube.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * A playlist screen opened with the extras of BaseActivity.createBundle; it shows the title.
 */
public class MusicYDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }
}
