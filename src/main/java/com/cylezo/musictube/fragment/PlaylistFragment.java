/*
 * Drives the music player's list from static state shared with DetailFragment and PlaybackService:
 * playlist and currentIndex pick the song, and PLAY intents ask the service to play it. The list
 * and now-playing panel are redrawn on each song status broadcast and on resume, through
 * PlaybackService.bindNowPlaying.
 */
package com.cylezo.musictube.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cylezo.musictube.R;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.playback.PlaybackService;
import com.cylezo.musictube.receiver.ReceiverCallback;
import com.cylezo.musictube.receiver.StatusReceiver;

import java.util.ArrayList;

/**
 * The music player's playlist and its now-playing panel, which follows the service's broadcasts.
 * A tap on a row plays that song.
 */
public class PlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by DetailFragment and wrapped by the adapter, so contents change in place and the
     * list object never changes.
     */
    public static final ArrayList<Song> playlist = new ArrayList<Song>();
    public static int currentIndex = 0;
    public static boolean continuePlayback = true;
    public static boolean autoStart = false;

    private ArrayAdapter<Song> adapter;
    private StatusReceiver songReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist, container, false);
        ListView list = (ListView) view.findViewById(R.id.playlist);
        adapter = new ArrayAdapter<Song>(inflater.getContext(), android.R.layout.simple_list_item_1, playlist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Registered in onCreateView and removed in onDestroyView, so it listens only while the
        // view exists.
        songReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onMessage(String message) {
                adapter.notifyDataSetChanged();
                PlaybackService.bindNowPlaying(PlaylistFragment.this);
            }
        });
        context.registerReceiver(songReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_STATUS_SONG_PLAYING"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on return, so the panel shows the service's current song even without a new
        // broadcast.
        PlaybackService.bindNowPlaying(this);
    }

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(songReceiver);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is set before PLAY because the intent names no song.
        currentIndex = position;
        context.startService(new Intent(context, PlaybackService.class).setAction("com.cylezo.musictube.musicplayer.action.PLAY"));
    }
}
