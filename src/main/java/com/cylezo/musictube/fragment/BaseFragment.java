/*
 * Gives fragments the attached activity as context and three helpers that each send a string on a
 * fixed broadcast action through MessageReceiver.
 */
package com.cylezo.musictube.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.cylezo.musictube.receiver.MessageReceiver;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and null before it, so the send helpers work only once the fragment is
     * attached.
     */
    protected Context context;
    protected LayoutInflater layoutInflater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /** Events of the YouTube player: a video ended or failed. PlaybackQueue hears them. */
    protected void sendEvent(String data) {
        MessageReceiver.send(context, "com.cylezo.musictube.broadcast.ACTION_YOUTUBE_EVENT", data);
    }

    /** The control a player's play button offers for the player's new state. */
    protected void sendAction(String data) {
        MessageReceiver.send(context, "com.cylezo.musictube.broadcast.ACTION_YOUTUBE_CONTROL", data);
    }

    /** A full-screen request for the activity. */
    protected void sendBroadcast(String data) {
        MessageReceiver.send(context, "com.cylezo.musictube.broadcast.ACTION_FULL_SCREEN", data);
    }
}
