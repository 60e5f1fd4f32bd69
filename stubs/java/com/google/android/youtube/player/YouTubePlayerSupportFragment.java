/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any
 * registry here). initialize() hands the listener a player from the main looper. The player draws no video: its
 * view is a plain dark area. A loaded video reports loading, loaded, started and playing, and ends
 * after VIDEO_LENGTH_MS of playing time on the main looper; an empty video id reports an error.
 * Each video loaded and each style set is written to the log under the tag "YouTubePlayer".
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    /**
     * Every video lasts this long here, whatever its id; the real player takes the length from the
     * video itself.
     */
    public static final long VIDEO_LENGTH_MS = 180000;

    private final Player player = new Player();

    /**
     * developerKey is ignored and success is always posted; the real fragment binds to the YouTube
     * service and can report failure through onInitializationFailure.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        player.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setMinimumHeight(1);
        return view;
    }

    private static class Player implements YouTubePlayer, Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private boolean playing;
        private long remaining;
        private long startedAt;

        /**
         * The listener is dropped, so no fullscreen change is ever reported, unlike the real
         * player.
         */
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        public void setPlayerStyle(PlayerStyle style) {
            Log.i("YouTubePlayer", "style " + style);
        }

        /**
         * Both listeners must be set first, as they are called without checks; all events fire
         * before this returns, where the real player reports them later.
         */
        public void loadVideo(String videoId) {
            handler.removeCallbacks(this);
            playing = false;
            if (videoId == null || videoId.length() == 0) {
                stateListener.onError(ErrorReason.NOT_PLAYABLE);
                return;
            }
            Log.i("YouTubePlayer", "load " + videoId);
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
            remaining = VIDEO_LENGTH_MS;
            stateListener.onVideoStarted();
            play();
        }

        public void play() {
            if (playing || remaining <= 0)
                return;
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(this, remaining);
            playbackListener.onPlaying();
        }

        public void pause() {
            if (!playing)
                return;
            playing = false;
            handler.removeCallbacks(this);
            // Played time carries over: pausing 60000 ms in leaves 120000, and the next play()
            // schedules the end that far ahead.
            remaining -= SystemClock.uptimeMillis() - startedAt;
            playbackListener.onPaused();
        }

        public boolean isPlaying() {
            return playing;
        }

        // The video has played to its end.
        public void run() {
            playing = false;
            remaining = 0;
            stateListener.onVideoEnded();
            playbackListener.onStopped();
        }
    }
}
