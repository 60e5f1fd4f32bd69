/*
 * Shows a list of songs fetched with SongRetriever and parsed by SongParser into a list the
 * adapter wraps. The list number comes from the arguments; subclasses change only where load gets
 * its songs, and all of them end in SongsCallback, which swaps the list contents and refreshes the
 * view. A tap hands the list and position to PlaybackQueue.play.
 */
package com.cylezo.musictube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cylezo.musictube.helper.RetrieveCallback;
import com.cylezo.musictube.helper.SongParser;
import com.cylezo.musictube.helper.SongRetriever;
import com.cylezo.musictube.model.Song;

import java.util.ArrayList;

/**
 * A section's songs, from the server's list of the section's number. A tap plays the song in the
 * YouTube player, with the list as the queue.
 */
public class ContentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static int mode;

    protected final ArrayList<Song> songs = new ArrayList<Song>();
    protected ArrayAdapter<Song> adapter;

    /**
     * Storing the number in arguments keeps it across fragment recreation.
     */
    public static ContentFragment newInstance(int number) {
        ContentFragment fragment = new ContentFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("number", number);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<Song>(inflater.getContext(), android.R.layout.simple_list_item_1, songs);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // load comes after the adapter is set, since MoreAppFragment's load calls the callback at
        // once and the callback refreshes the adapter.
        load();
        return list;
    }

    protected void load() {
        SongRetriever.retrieve(context, getArguments().getInt("number"), new SongsCallback());
    }

    /** Shows the answer's songs; an error answer shows none. */
    protected class SongsCallback implements RetrieveCallback {
        @Override
        public void onSuccess(String result) {
            // Contents are replaced in place, because the adapter wraps this same list object.
            songs.clear();
            songs.addAll(SongParser.parse(result));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int status) {
            songs.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaybackQueue.play(context, songs, position);
    }
}
