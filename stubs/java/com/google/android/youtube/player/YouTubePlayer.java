/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not served by any registry here).
 * Only the members that YoutubePlayerFragment calls; no video is drawn. See YouTubePlayerSupportFragment.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Empty here; the real Provider declares initialize(String, OnInitializedListener).
     */
    interface Provider {
    }

    /**
     * The real enum also has MINIMAL.
     */
    enum PlayerStyle {
        DEFAULT,
        CHROMELESS
    }

    /**
     * The real enum has many more reasons, such as NETWORK_ERROR.
     */
    enum ErrorReason {
        NOT_PLAYABLE,
        UNAUTHORIZED_OVERLAY
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int millis);
    }

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();
}
