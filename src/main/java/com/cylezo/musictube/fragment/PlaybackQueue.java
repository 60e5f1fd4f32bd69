/*
 * Keeps the YouTube player's queue and current song in statics, so ContentFragment can start
 * playback through play without an instance. The player is told what to do by broadcasts on the
 * status action; the fragment listens for the ended event to step forward and for any status
 * broadcast to redraw the list. Its receivers live from onCreate to onDestroy.
 */
package com.cylezo.musictube.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.receiver.MessageReceiver;
import com.cylezo.musictube.receiver.ReceiverCallback;
import com.cylezo.musictube.receiver.StatusReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The YouTube player's queue, shown under the player. When a video ends, the next song of the
 * queue becomes the current song and the player is told to play it.
 */
public class PlaybackQueue extends BaseFragment {

    public static Song currentSong;
    public static int position;
    public static final ArrayList<Song> queue = new ArrayList<Song>();

    private ArrayAdapter<Song> adapter;
    private StatusReceiver eventReceiver;
    private StatusReceiver statusReceiver;

    /** Makes the songs the queue and plays the one at index. */
    public static void play(Context context, List<Song> songs, int index) {
        queue.clear();
        queue.addAll(songs);
        // index must lie within songs; the queue is its own list, so later changes to the caller's
        // list do not reach it.
        currentSong = queue.get(index);
        MessageReceiver.send(context, "com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING",
                "com.cylezo.musictube.broadcast.DATA_YOUTUBE_PLAY");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here, because onAttach runs before onCreate.
        eventReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onMessage(String message) {
                if ("com.cylezo.musictube.broadcast.DATA_YOUTUBE_COMPLETE".equals(message))
                    playNext();
            }
        });
        // Any status broadcast redraws the list, including the NEXT one playNext sends; adapter
        // stays null until the view exists.
        statusReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onMessage(String message) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        context.registerReceiver(eventReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_YOUTUBE_EVENT"));
        context.registerReceiver(statusReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<Song>(inflater.getContext(), android.R.layout.simple_list_item_1, queue);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(eventReceiver);
        context.unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    private void playNext() {
        // indexOf finds the current song by equals. Example: with three songs and the current at
        // index 2, 3 < 3 fails and nothing plays; a song not in the queue gives -1 and is ignored
        // too.
        int index = queue.indexOf(currentSong);
        if (index >= 0 && index + 1 < queue.size()) {
            currentSong = queue.get(index + 1);
            MessageReceiver.send(context, "com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING",
                    "com.cylezo.musictube.broadcast.DATA_YOUTUBE_NEXT");
        }
    }
}
