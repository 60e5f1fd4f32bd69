/*
 * Callbacks of PlaylistTask: one before it starts, then either the song or a failure.
 */
package com.cylezo.musictube.k;

import com.cylezo.musictube.model.Song;

public interface LoadListener {

    void onStart();

    void onSuccess(Song song);

    void onFailure();
}
