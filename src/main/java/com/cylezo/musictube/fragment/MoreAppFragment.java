/*
 * Shows the song list stored in PlaybackSettings, fed through the same callback as a server
 * answer, without a request.
 */
package com.cylezo.musictube.fragment;

import com.cylezo.musictube.helper.PlaybackSettings;

/**
 * The start list's songs, as stored when it last loaded.
 */
public class MoreAppFragment extends ContentFragment {

    @Override
    protected void load() {
        new SongsCallback().onSuccess(PlaybackSettings.getInstance(context).getSongList());
    }
}
