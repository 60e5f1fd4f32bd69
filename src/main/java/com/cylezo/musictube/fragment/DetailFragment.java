/*
 * Reuses ContentFragment's list and callback but loads by search text or by the static level, and
 * sends taps to the music service instead of the YouTube queue.
 */
package com.cylezo.musictube.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cylezo.musictube.activity.MusicPlayerActivity;
import com.cylezo.musictube.helper.SongRetriever;
import com.cylezo.musictube.playback.PlaybackService;

/**
 * The songs of the list number in level, as it is when the fragment is shown, or the songs found
 * for a query. A tap plays the song in the music player, with the list as the playlist.
 */
public class DetailFragment extends ContentFragment {

    public static int level;

    public static DetailFragment search(String query) {
        DetailFragment fragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void load() {
        // Fragments made by search carry a query argument; others may have no arguments at all,
        // hence the null check, and fall back to level.
        if (getArguments() != null && getArguments().containsKey("query"))
            SongRetriever.retrieve(context, getArguments().getString("query"), new SongsCallback());
        else
            SongRetriever.retrieve(context, level, new SongsCallback());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shared playlist and index are filled before the PLAY intent, which carries no song
        // of its own, and then the player screen opens.
        PlaylistFragment.playlist.clear();
        PlaylistFragment.playlist.addAll(songs);
        PlaylistFragment.currentIndex = position;
        context.startService(new Intent(context, PlaybackService.class).setAction("com.cylezo.musictube.musicplayer.action.PLAY"));
        startActivity(new Intent(context, MusicPlayerActivity.class));
    }
}
