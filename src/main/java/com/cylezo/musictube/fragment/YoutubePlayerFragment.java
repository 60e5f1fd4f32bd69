/*
 * Hosts a YouTube Android Player fragment inside this fragment's layout and drives it from
 * app-wide broadcasts. Status broadcasts load, resume or pause the current queue song, and drag
 * broadcasts switch the player between full controls and chromeless style. Player callbacks flow
 * the other way: playback events update the shared static playerState and pass action names to
 * sendAction or sendEvent, and a stop starts a playlist task whose success listener resets the
 * song's position and timestamp in SongStore. A load requested before initialization finishes is
 * remembered in pendingPlay and replayed once the player arrives, while fullscreen toggles and
 * orientation changes become fullscreen or minimize broadcasts.
 */
package com.cylezo.musictube.fragment;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cylezo.musictube.R;
import com.cylezo.musictube.receiver.DragReceiver;
import com.cylezo.musictube.receiver.ReceiverCallback;
import com.cylezo.musictube.receiver.StatusReceiver;
import com.cylezo.musictube.activity.YoutubePlayerActivity;
import com.cylezo.musictube.config.ApiConfig;
import com.cylezo.musictube.database.SongStore;
import com.cylezo.musictube.util.PlayMode;
import com.cylezo.musictube.util.ToastUtil;
import com.cylezo.musictube.k.LoadListener;
import com.cylezo.musictube.k.PlaylistTask;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.util.Logger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubePlayerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {

    public static int sessionCounter = 0;
    /**
     * Static, so the value is shared across instances; it holds a PlayMode constant written by
     * playCurrentVideo and the playback listener.
     */
    public static int playerState = PlayMode.STOPPED;
    private View rootView;
    private LinearLayout playerContainer;
    private YouTubePlayerSupportFragment playerFragment;

    private StatusReceiver statusReceiver;
    private DragReceiver dragReceiver;

    /**
     * Null until onInitializationSuccess runs; each use in this class checks for null first.
     */
    private YouTubePlayer youTubePlayer;
    private PlayerStateListener stateListener;
    private PlaybackListener playbackListener;

    private PlaylistTask loadTask;

    private boolean ready = false;
    // Set when a video was requested before the player finished initializing
    private boolean pendingPlay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.l4glmi3kjvaodifxs2fk07livg40fwi4whobcloh_, container, false);
        playerContainer = (LinearLayout) rootView.findViewById(R.id.youtubeLayout);
        playerFragment = new YouTubePlayerSupportFragment();

        // The player fragment replaces whatever occupies youtubeLayout in the inflated layout.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.youtubeLayout, playerFragment);
        transaction.commit();

        // Initialization reports back through onInitializationSuccess or onInitializationFailure
        // on this fragment; the state and playback listeners are attached to the player only in
        // the success callback.
        playerFragment.initialize(ApiConfig.YOUTUBE_API_KEY, this);
        stateListener = new PlayerStateListener();
        playbackListener = new PlaybackListener();

        return rootView;
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // Registration here is paired with the unregistration in onDestroy.
        registerReceivers();
    }

    private void registerReceivers() {
        statusReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onMessage(String action) {
                if (action != null) {
                    handlePlayerAction(action);
                }
            }
        });
        dragReceiver = new DragReceiver(new ReceiverCallback() {
            @Override
            public void onMessage(String action) {
                // Unlike the status callback, this one passes the action on without a null check.
                handleViewAction(action);
            }
        });

        // The receivers are still constructed when context is null, but they are then left
        // unregistered.
        if (context == null)
            return;

        try {
            context.registerReceiver(statusReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
            context.registerReceiver(dragReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_VIEW_DRAG_MUSIC_TUBE"));
        } catch (Exception e) {
            // Retry once after unregistering any previous registration
            try {
                context.unregisterReceiver(statusReceiver);
                context.unregisterReceiver(dragReceiver);

                context.registerReceiver(statusReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                context.registerReceiver(dragReceiver, new IntentFilter("com.cylezo.musictube.broadcast.ACTION_VIEW_DRAG_MUSIC_TUBE"));
            } catch (Exception ex) {
                ToastUtil.showMessage(context, "UnregisterReceiver fail");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered only if both it and the context exist.
        if(context != null && statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
        }
        if(context != null && dragReceiver != null) {
            context.unregisterReceiver(dragReceiver);
        }
        super.onDestroy();
    }

    private void handlePlayerAction(String action) {
        if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PLAY")) {
            // A play request loads a video only when the current song's stored position is 0; any
            // other position leaves the player untouched here.
            if (PlaybackQueue.currentSong.getPosition() == 0) {
                playCurrentVideo();
            }
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_RESUME")) {
            if (youTubePlayer != null) {
                youTubePlayer.play();
            }
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PAUSE")) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_COMPLETE")) {
            // Complete, next and previous all reload PlaybackQueue.currentSong. This fragment
            // never changes that song itself, so it plays whatever the queue holds when the
            // broadcast arrives.
            playCurrentVideo();
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_NEXT")) {
            playCurrentVideo();
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PREV")) {
            playCurrentVideo();
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_STOP")) {
            // Stop only pauses, and only while playing, so the loaded video stays in the player.
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            }
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_UPDATE_QUEUE")) {

        }
    }

    private void handleViewAction(String action) {
        if (youTubePlayer == null)
            return;
        // Maximize restores the default controls, minimize hides them with the chromeless style,
        // and any other action is ignored.
        if (action.equals("com.cylezo.musictube.broadcast.DATA_VIEW_MAXIMIZE")) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        } else if (action.equals("com.cylezo.musictube.broadcast.DATA_VIEW_MINIMIZE")) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The listeners are attached before the pending load below, so the callbacks for that load
        // reach them.
        youTubePlayer = player;
        player.setOnFullscreenListener(this);
        player.setPlayerStateChangeListener(stateListener);
        player.setPlaybackEventListener(playbackListener);

        // Replays a request made while youTubePlayer was still null, for example a complete
        // broadcast that arrived before initialization finished.
        if (pendingPlay) {
            playCurrentVideo();
        }
        Logger.info("youtube init");
    }

    private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

        /**
         * Records the latest state callback as text, for example "LOADED abc123" after
         * onLoaded("abc123").
         */
        String state = "UNINITIALIZED";

        @Override
        public void onLoading() {
            state = "LOADING";
        }

        @Override
        public void onLoaded(String videoId) {
            state = String.format("LOADED %s", videoId);
        }

        @Override
        public void onAdStarted() {
            state = "AD_STARTED";
        }

        @Override
        public void onVideoStarted() {
            state = "VIDEO_STARTED";
            // Resets the queue's shared position each time a video starts.
            PlaybackQueue.position = 0;
        }

        @Override
        public void onVideoEnded() {
            state = "VIDEO_ENDED";
            // The end of a video is reported as the complete event.
            sendEvent("com.cylezo.musictube.broadcast.DATA_YOUTUBE_COMPLETE");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // An unauthorized-overlay error is ignored; every other error reason shows a short
            // toast and sends the error event.
            if (!errorReason.equals(YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)) {
                ToastUtil.showShort(context, R.string.wyr6a3fla9sv5r4nx7t0bltz4qkjzn5yrrdvxenjx);
                sendEvent("com.cylezo.musictube.broadcast.DATA_YOUTUBE_ERROR");
            }
        }
    }

    private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {
        @Override
        public void onPlaying() {
            // The playing state also sets the activity's static playing flag, which onStopped
            // clears again.
            playerState = PlayMode.PLAYING;
            YoutubePlayerActivity.playing = true;
            // While playing, the pause action is sent, and while paused (below) the play action is
            // sent.
            sendAction("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PAUSE");
        }

        @Override
        public void onPaused() {
            playerState = PlayMode.PAUSED;
            sendAction("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PLAY");
        }

        @Override
        public void onStopped() {
            playerState = PlayMode.STOPPED;
            // The load task runs only when a current song exists and its URL is non-empty. A new
            // task is created for each stop.
            if (PlaybackQueue.currentSong != null && PlaybackQueue.currentSong.getUrl().length() > 0) {
                loadTask = new PlaylistTask(loadListener);
                loadTask.execute();
            }
            YoutubePlayerActivity.playing = false;
            sendAction("com.cylezo.musictube.broadcast.DATA_YOUTUBE_STOP");
        }


        @Override
        public void onBuffering(boolean buffering) {

        }

        @Override
        public void onSeekTo(int millis) {

        }
    }

    /**
     * Loads the current song's video when the player exists, otherwise marks pendingPlay so
     * onInitializationSuccess retries the load.
     */
    private void playCurrentVideo() {
        try {
            if (youTubePlayer != null) {
                pendingPlay = false;
                youTubePlayer.loadVideo(PlaybackQueue.currentSong.getVideoId());
                // playerState becomes PLAYING as soon as loading is requested, before onPlaying
                // confirms it.
                playerState = PlayMode.PLAYING;
            } else {
                pendingPlay = true;
                Logger.info("Error play youtube  Player is null");
            }
        } catch (Exception e) {
            ToastUtil.showLong(context, R.string.bzym0mzg55z0wqyls3yqvd6q6pbl6i5f9g2wezncu);
        }
    }

    private void requestFullscreen() {
        sendBroadcast("com.cylezo.musictube.broadcast.DATA_FULL_SCREEN");
    }

    private void requestMinimize() {
        sendBroadcast("com.cylezo.musictube.broadcast.DATA_MINIMIZE_SCREEN");
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        // The player's own fullscreen toggle is turned into a broadcast rather than acted on here.
        if(fullscreen) {
            requestFullscreen();
        } else {
            requestMinimize();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape requests fullscreen and portrait requests minimize. Any other orientation
        // value sends neither.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestFullscreen();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestMinimize();
        }
    }

    private LoadListener loadListener = new LoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Song song) {
            // On success the song is stored with position 0 and the current time in milliseconds
            // as a string, so a later play broadcast for it passes the position check in
            // handlePlayerAction.
            song.setPosition(0);
            song.setTimestamp(String.valueOf(System.currentTimeMillis()));
            SongStore.getInstance(context).update(song);
        }

        @Override
        public void onFailure() {

        }
    };

}
