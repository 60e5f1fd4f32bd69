/*
 * An Android started service that plays the playlist entry at PlaylistFragment.currentIndex
 * through one MediaPlayer. The player and the playback state live in static fields that other
 * screens read directly. Commands arrive as action strings in onStartCommand and go to play,
 * pause, next and the other controls. Next and previous move the index and then either look up a
 * stream URL (loadSong) or call prepareCurrentSong straight away; prepareCurrentSong prepares
 * asynchronously, and onPrepared hands off to updatePlayback, which applies audio focus and starts
 * the player. Failed lookups and player errors go through handleRetryLimit, which skips ahead
 * until a retry count is reached. Each state change is announced by a broadcast and, in most
 * paths, by a rebuilt notification.
 */
package com.cylezo.musictube.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cylezo.musictube.R;
import com.cylezo.musictube.activity.MusicPlayerActivity;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.database.SongStore;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.fragment.PlaylistFragment;
import com.cylezo.musictube.util.PlayMode;
import com.cylezo.musictube.helper.PlaybackSettings;
import com.cylezo.musictube.helper.RetrieveCallback;
import com.cylezo.musictube.helper.SongParser;
import com.cylezo.musictube.helper.SongRetriever;
import com.cylezo.musictube.util.ToastUtil;
import com.cylezo.musictube.helper.HistoryStore;
import com.cylezo.musictube.helper.ImageLoader;
import com.cylezo.musictube.util.RandomUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The service is its own MediaPlayer prepared, completion and error listener, because initPlayer
 * registers this. The focus and loader callbacks arrive through the overrides onGained, onLost and
 * onStopped.
 */
public class PlaybackService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener, FocusListener, SongLoader.LoadListener
{
    /**
     * Assigned at the end of onCreate and cleared in onDestroy, so it is null while the service is
     * not running.
     */
    public  static PlaybackService instance = null;
    /**
     * This one player is shared by every static caller. It is null until initPlayer runs and null
     * again after releasePlayer(true).
     */
    public  static MediaPlayer player        = null;
    /**
     * bindNowPlaying and the panel buttons read this to choose between pause, resume and play.
     * prepareCurrentSong keeps it Stopped until prepareAsync is reached, and onPrepared makes it
     * Playing.
     */
    public  static PlayerState state         = PlayerState.Stopped;
    /**
     * prepareCurrentSong replaces this with the playlist entry being prepared. previousSong then
     * holds a copy of the entry it replaced.
     */
    public  static Song        currentSong   = null;
    public  static Song        previousSong  = null;
    /**
     * This is the outgoing player's position, read in prepareCurrentSong before initPlayer resets
     * that player.
     */
    public  static int         lastPosition  = 0;
    /**
     * pause and a focus-loss pause record this position; play and onCompletion set it back to 0.
     */
    public  static int         resumePosition = 0;
    public static OnPreparedListener noOpPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) { }};
    public static OnCompletionListener noOpCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) { }
    };
    /**
     * Returning false means, under MediaPlayer's contract, that the completion listener is still
     * called after the error.
     */
    public static OnErrorListener noOpErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * updatePlayback acts on these three levels: it pauses on NoFocusNoDuck, drops to duckVolume
     * on NoFocusCanDuck, and uses full volume on Focused.
     */
    enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }
    enum StopReason {
        UserRequest,
        FocusLoss
    }
    
    // PlaybackService
    NotificationManager notificationManager;
    /**
     * This stays null below Froyo. There, onCreate marks focus as Focused, so requestAudioFocus
     * and abandonAudioFocus return at once.
     */
    AudioFocusHelper    audioFocusHelper     = null;
    MediaStoreHelper    mediaStoreHelper;
    /**
     * play and playUrl set this while state is Retrieving, and pause and stop clear it. onStopped
     * checks it to decide whether to start preparing.
     */
    boolean             resumeAfterRetrieve  = false;
    Uri                 pendingUri           = null;
    StopReason          stopReason           = StopReason.UserRequest;
    AudioFocus          audioFocus           = AudioFocus.NoFocusNoDuck;
    String              currentTitle         = "";
    boolean             titleSet             = false;
    /**
     * This volume goes to both channels while another app holds focus but allows ducking.
     */
    public final float  duckVolume           = 0.1f;
    final int           maxRetries           = 4;
    Notification        notification         = null;
    /**
     * This counts consecutive failed tracks and lookups and is compared with
     * AppConfig.maxSongRetries. Only a successful start in updatePlayback resets it to 0.
     */
    private int         prepareRetries       = 0;
    /**
     * This counts MEDIA_ERROR_SYSTEM errors against AppConfig.maxStreamErrors and resets together
     * with prepareRetries.
     */
    private int         errorCount           = 0;
    /**
     * This is a one-shot flag. When it is false, the next loadSong searches by title alone and
     * sets it back to true.
     */
    private boolean     useTitleAndArtist    = true;
    
    // Public enums
    public enum PlayerState {
        Retrieving,
        Stopped,
        Preparing,
        Playing,
        Paused
    }
    
    // Audio focus and loader callbacks
    @Override
    public void onGained() {
        // Focus is re-applied only to a playing player, so updatePlayback restores full volume
        // after a duck. A player that was paused by focus loss stays paused.
        audioFocus = AudioFocus.Focused;
        if (player != null && player.isPlaying()) {
            updatePlayback();
        }
    }

    @Override
    public void onLost(boolean canDuck) {
        // After a transient loss, updatePlayback either pauses the player or lowers its volume,
        // depending on canDuck.
        audioFocus = canDuck ?
            AudioFocus.NoFocusCanDuck :
            AudioFocus.NoFocusNoDuck;

        if (player != null && player.isPlaying()) {
            updatePlayback();
        }
    }

    @Override
    public void onStopped() {
        // If play was pressed during a lookup, focus is requested and the current entry is
        // prepared now.
        state = PlayerState.Stopped;
        if (resumeAfterRetrieve) {
            requestAudioFocus();
            prepareCurrentSong(false);
        }
    }
    
    @Override
    public void onDestroy() {
        // Clearing instance makes the next getInstance call start the service again.
        state = PlayerState.Stopped;
        releasePlayer(true);
        abandonAudioFocus();
        instance = null;
    }
    
    // Functions 
    /**
     * Make sure the media player exists and has been reset. This will create
     * the media player if needed, or reset the existing media player if one
     * already exists.
     */
	void initPlayer() {
        if (player == null) {
			// Only a new player gets the wake mode and the listeners. An existing player is reset
			// to the Idle state so prepareCurrentSong can give it a new data source.
			player = new MediaPlayer();
        
			// We wake the cpu while a song is playing
			player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        
			// Set up the listens
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
        }
        else {
            player.reset();
        }
	}
	/**
	 * This returns 0 when there is no player, and it creates one as a side effect. It also returns
	 * 0 when the query throws in a state where MediaPlayer forbids it.
	 */
	public int getCurrentPosition()
	{
	    int pos = 0;
	    
	    try {
	        if (player == null)
	            initPlayer();
	        else
                pos = player.getCurrentPosition();
	        
	    } catch (Exception e) { }
	    
	    return pos;
    }
    /**
     * This works like getCurrentPosition and returns 0 when there is no player or the call throws.
     * A prepared stream with no known length can make MediaPlayer return -1.
     */
    public int getDuration()
    {
        int duration = 0;
        
        try {
            // If the player hasn't been created we don't have a duration
            if (player == null) {
                initPlayer();
            } else {
                duration = player.getDuration();
            }
        } catch (Exception e) { }
        
        return duration;
    }
    /**
     * The first search is "title artist"; for example, title "Hello" and artist "Adele" give
     * "Hello Adele". If nothing is found, a second search with "Hello" alone follows. titleOnly is
     * captured before the flag resets, so the callback knows which attempt it belongs to.
     */
    private void loadSong(final Song song, final int action) {
        String query = song.getTitle() + " " + song.getArtist();
        final boolean titleOnly = !useTitleAndArtist;

        if (!useTitleAndArtist) {
            query = song.getTitle();
            useTitleAndArtist = true;
        }

        SongRetriever.retrieve(getApplicationContext(), query, new RetrieveCallback() {

            @Override
            public void onSuccess(String result) {
                // Parse the result that we received
                ArrayList<Song> found = SongParser.parse(result);

                // Only a found song falls through to prepareCurrentSong below.
                if (found.size() > 0) {
                    // Fetch the first song with it's url
                    getSelectedSong().setUrl(found.get(0).getUrl());
                    getSelectedSong().setAlbumId(found.get(0).getAlbumId());
                    getSelectedSong().setCoverUrl(found.get(0).getCoverUrl());
                } else if (!titleOnly) {
                    // try using the song title alone as a last effort
                    useTitleAndArtist = false;
                    // The retry carries the action, so it sends the broadcast when it finds the song.
                    loadSong(getSelectedSong(), action);
                    return;
                } else {
                    // Not found by its title either, so we move on as on a failed request
                    onError(0);
                    return;
                }

                // This prepares the entry through the URL just stored on it.
                prepareCurrentSong(false);

                // Send the broadcast that we finished
                switch (action) {
                    case 7:
                        // song complete
                        broadcast("com.cylezo.musictube.broadcast.DATA_SONG_COMPLETE");
                        break;
                    case 3:
                        // next
                        broadcast("com.cylezo.musictube.broadcast.DATA_SONG_NEXT");
                        break;
                    case 4:
                        // previous
                        broadcast("com.cylezo.musictube.broadcast.DATA_SONG_PREV");
                        break;
                    default:
                        break;
                }

                // The history is updated only for a song it already contains. Songs not yet in the
                // history are not added here.
                if (HistoryStore.getInstance(getApplicationContext()).contains(getSelectedSong())) {
                    // Update the history entry when the song is already recorded
                    HistoryStore.getInstance(getApplicationContext()).add(getSelectedSong());
                }

            }

            @Override
            public void onError(int status) {
                // We encountered an error so we need to move onto the next track
                if (prepareRetries == 0) {
                    ToastUtil.showMessage(getApplicationContext(), getString(R.string.mnridy5mjbiezvhvc_75sqzk9tw2jfujwml3y3u_4, song.getTitle()));
                }
                handleRetryLimit();
            }
        });
    }
    /**
     * There is no range check here. next and previous clamp currentIndex before calling it.
     */
    public Song getSelectedSong() {
        return PlaylistFragment.playlist.get(PlaylistFragment.currentIndex);
    }
    /**
     * Suppose maxSongRetries is 3. The first and second failures call next(), and the third shows
     * the message and stops advancing. Only a successful start resets the count.
     */
    private void handleRetryLimit() {
        prepareRetries++;
        if (prepareRetries < AppConfig.maxSongRetries) {
            // Try to load the next track
            next();
        } else {
            ToastUtil.showMessage(getApplicationContext(), getString(R.string.hyxt2x9g9rbueml03zesl3qt9hyz8xpmi3mjax0q7));
        }
    }
    /**
     * startService does not create the service synchronously, so the first call after the service
     * stops returns null. instance is set only when onCreate finishes.
     */
    public static PlaybackService getInstance(Context context) {
        if (PlaybackService.instance == null) {
            context.startService(new Intent(context, PlaybackService.class));
        }
        return PlaybackService.instance;
    }
    @Override
    public void onCreate() {
        Log.i("iTubePro", "debug: Creating service");
        
        // Create a new song entity
        PlaybackService.currentSong = new Song();
        
        // Get the notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // New playback settings
        if (PlaybackSettings.instance == null)
        	PlaybackSettings.instance = new PlaybackSettings();
        	
        // Media store helper
    	mediaStoreHelper = new MediaStoreHelper(getContentResolver(), this);
        // The loader reports back to this service through the LoadListener callbacks.
        new SongLoader(mediaStoreHelper, this).execute();
        
        // The audio focus API exists only from Android 2.2 (Froyo). Older devices are treated as
        // always focused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            audioFocus = AudioFocus.Focused;
        }    
        
        PlaybackService.instance = this;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These action strings are the same ones sent by the notification and the now-playing
        // panel buttons. Unknown actions are ignored. With START_NOT_STICKY, the system does not
        // recreate the service after killing it unless new start requests are pending.
        String action = intent.getAction();

        // A plain start request carries no action
        if (action == null)
            return START_NOT_STICKY;
        
        if (action.equals("com.cylezo.musictube.musicplayer.action.PLAY"))
            play();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.RESUME"))
            resume();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.PAUSE"))
            pause();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.SKIP"))
            next();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.STOP"))
            stop();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.PREV"))
            previous();
        else if (action.equals("com.cylezo.musictube.musicplayer.action.URL"))
            playUrl();
        
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) { return null; }
    
    // Track advance methods
    public void moveToNext() {
        // Without shuffle, a list of 5 at index 4 goes to 5, which becomes 0 under either repeat
        // mode. With no repeat the index stays at 5, and next() then clamps it to 0. REPEAT_ONE
        // still advances here, unlike in advanceTrack.
        if (PlaybackSettings.instance.getPlayMode() == PlayMode.SHUFFLE){
            PlaylistFragment.currentIndex = RandomUtil.nextInt(PlaylistFragment.playlist.size());
        } else {
            PlaylistFragment.currentIndex++;
            if ((PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ALL ||
                    PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ONE) &&
                    PlaylistFragment.currentIndex == PlaylistFragment.playlist.size()) {
                PlaylistFragment.currentIndex = 0;
            }
        }
    }
    /**
     * Without shuffle, index 0 becomes -1. Under repeat this wraps to size-1; otherwise previous()
     * clamps it to 0.
     */
    public void moveToPrevious() {
        if (PlaybackSettings.instance.getPlayMode() == PlayMode.SHUFFLE){
            PlaylistFragment.currentIndex = RandomUtil.nextInt(PlaylistFragment.playlist.size());
        } else {
            PlaylistFragment.currentIndex--;
            if ((PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ALL ||
                    PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ONE) &&
                    PlaylistFragment.currentIndex == -1) {
                PlaylistFragment.currentIndex = PlaylistFragment.playlist.size() - 1;
            }
        }
    }
    /**
     * onCompletion uses this. Unlike moveToNext, it leaves the index unchanged under REPEAT_ONE.
     * With no repeat it can run past the end, and onCompletion then resets the index to 0 without
     * preparing.
     */
    public void advanceTrack() {
        if (PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ONE) {
            // do nothing. keep track index unchanged.
        } else if (PlaybackSettings.instance.getPlayMode() == PlayMode.SHUFFLE) {
            PlaylistFragment.currentIndex = RandomUtil.nextInt(PlaylistFragment.playlist.size());
        } else if (PlaybackSettings.instance.getRepeatMode() == PlayMode.REPEAT_ALL) {
            PlaylistFragment.currentIndex++;
            if (PlaylistFragment.currentIndex == PlaylistFragment.playlist.size()) {
                PlaylistFragment.currentIndex = 0;
            }
        } else {
            PlaylistFragment.currentIndex++;
        }
    }
    
    // Playback methods
    public void play()
    {
        // During a lookup, play only asks for playback to start afterwards; onStopped picks up the
        // flag.
        if (state == PlayerState.Retrieving) {
            // If we are retrieving a song after hitting play, we should start playing immediately after we finish
            pendingUri = null;
            resumeAfterRetrieve = true;
            return;
        }
        requestAudioFocus();
        resumePosition = 0;
        // Media type 1 or song state 1 plays the entry's own URL directly. Every other entry first
        // needs a lookup.
        if (PlaylistFragment.playlist.get(PlaylistFragment.currentIndex).getMediaType() == 1 || getSelectedSong().getState() == 1) {
            prepareCurrentSong(false);
        } else {
            loadSong(getSelectedSong(), 1);
        }
    }
    public void resume()
    {
        // Only a paused player resumes. pause() keeps the player, because releasePlayer(false)
        // returns at once, so updatePlayback's start() continues from the paused position.
        if (state != PlayerState.Paused) {
            return;
        }
        if (player != null) {
            requestAudioFocus();
            state = PlayerState.Playing;
            updateNotification();
            updatePlayback();
            broadcast("com.cylezo.musictube.broadcast.DATA_SONG_RESUME");
        } else {
            // With no player, playback starts the entry again from position 0.
            play();
        }
    }
    public void pause()
    {
        // A pause during a lookup cancels the start that would follow it.
        if (state == PlayerState.Retrieving) {
            // If we are retrieving a song after hitting play, and it hasn't started playing
            // we cancel starting it when prepared.
            resumeAfterRetrieve = false;
        } else if (state == PlayerState.Playing) {
            state = PlayerState.Paused;
            player.pause();
            broadcast("com.cylezo.musictube.broadcast.DATA_SONG_PAUSE");
            // The position is read after pausing. The player is not released, so resume can
            // continue from it.
            resumePosition = player.getCurrentPosition();
            releasePlayer(false);
            abandonAudioFocus();
            updateNotification();
        }
    }
    public void previous()
    {
        // Request audio focus when we begin playing a track
        requestAudioFocus();
        // moveToPrevious can leave the index out of range, for example at -1 with no repeat. The
        // check below resets any such index to 0.
        moveToPrevious();
        if (PlaylistFragment.currentIndex < 0 || PlaylistFragment.currentIndex >= PlaylistFragment.playlist.size())
            PlaylistFragment.currentIndex = 0;
        
        // With continuePlayback set, an entry whose state is not 1 is looked up first with action
        // 4. Otherwise it is prepared from its stored URL.
        if (PlaylistFragment.continuePlayback && getSelectedSong().getState() != 1) {
            loadSong(getSelectedSong(), 4);
        } else {
            prepareCurrentSong(false);
        }
    }
    public void next()
    {
        // Request audio focus when we begin playing a track
        requestAudioFocus();
        moveToNext();

        if (PlaylistFragment.currentIndex < 0 || PlaylistFragment.currentIndex >= PlaylistFragment.playlist.size())
            PlaylistFragment.currentIndex = 0;
        
        // This is the same choice as in previous, with action 3.
        if (PlaylistFragment.continuePlayback && getSelectedSong().getState() != 1) {
            loadSong(getSelectedSong(), 3);
        } else {
            prepareCurrentSong(false);
        }
    }
    public void stop()
    {
        // Repeated stops do nothing. stopSelf leads to onDestroy, which releases again, but the
        // player is already null by then.
        if (state == PlayerState.Stopped)
            return;

        // The state is set first so that updateNotification cancels the notification. Its inner
        // call to stop() then returns at this guard instead of recursing.
        state = PlayerState.Stopped;
        resumeAfterRetrieve = false;
        releasePlayer(true);
        abandonAudioFocus();
        broadcast("com.cylezo.musictube.broadcast.DATA_SONG_STOP");
        updateNotification();
        stopSelf();
    }
    /**
     * false leaves the player untouched. true resets it, releases it and clears the static field.
     */
    void releasePlayer(boolean releasePlayer)
    {
        // Release the player first if it's not null
        if (!releasePlayer || player == null)
            return;
        
        // Release the player resources
        player.reset();
        player.release();
        player = null;
    }
    /**
     * The focus level changes only when the helper reports that it gave up focus.
     */
    void abandonAudioFocus()
    {
        // Check if we have audio focus
        if (audioFocus != AudioFocus.Focused || audioFocusHelper == null)
            return;

        // Abandon the audio focus and change the state
        if (audioFocusHelper.abandon())
            audioFocus = AudioFocus.NoFocusNoDuck;
    }
    /**
     * This expects a non-null player. onGained and onLost check for one, and resume and onPrepared
     * run with a player present.
     */
    void updatePlayback()
    {
        // Handle the no audio focus case
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
        	// Only a player that is actually playing is paused, and it is marked Paused. onGained
        	// will not restart it, because onGained acts only on a playing player.
        	if (player.isPlaying()) {
                player.pause();
                state = PlayerState.Paused;
                resumePosition = player.getCurrentPosition();
	            broadcast("com.cylezo.musictube.broadcast.DATA_SONG_PAUSE");
                updateNotification();
        	}
            return;
        }
        
        // Handle the duck audio focus case
        if (audioFocus == AudioFocus.NoFocusCanDuck) {
            player.setVolume(duckVolume, duckVolume);
        }
        else {
            player.setVolume(1.0f, 1.0f);
        }
        
        // If we have the media player and it's not playing then start it  
        if (!player.isPlaying()) {
            player.start();
            prepareRetries = 0;
            errorCount = 0;
            broadcast("com.cylezo.musictube.broadcast.DATA_SONG_PLAY");
        }
    }
    /**
     * pendingUri comes from currentSong's URL, but prepareCurrentSong loads the playlist entry at
     * currentIndex. The player is prepared even while a lookup is in progress.
     */
    void playUrl()
    {
        if (state == PlayerState.Retrieving)
        {
            // If we are retrieving a song after hitting play, we should start playing immediately after we finish
            pendingUri = Uri.parse(currentSong.getUrl());
            resumeAfterRetrieve = true;
        }
        
        // Request audio focus when we begin playing a track
        requestAudioFocus();
        
        // Prepare the current song
        prepareCurrentSong(false);
    }
    /**
     * The focus level changes only when the helper grants the request.
     */
    void requestAudioFocus() 
    {
        // Check if we already have audio focus
        if (audioFocus == AudioFocus.Focused || audioFocusHelper == null)
            return;
        
        // Request audio focus for play back
        if (audioFocusHelper.request()) 
            audioFocus = AudioFocus.Focused;
    }
    /**
     * The state is Stopped until prepareAsync is reached. An IOException from setDataSource is
     * told and counts as a failure of the track, as a player error does. The local path is used
     * only when local is true, the local id and media type are non-zero, and the state is not 1.
     * Only the onError path passes true.
     */
    void prepareCurrentSong(boolean local) 
    {
        PlaybackService.state = PlayerState.Stopped;
        // With false, nothing is released. initPlayer below resets the existing player instead.
        releasePlayer(false);
        
        try 
        {
            // An out-of-range index is reset to 0, and nothing is prepared.
            if (PlaylistFragment.currentIndex >= 0 && PlaylistFragment.currentIndex <= PlaylistFragment.playlist.size() - 1) {
                previousSong = currentSong.copy();
                if (player != null) {
                    // The old player's position is read before initPlayer resets it.
                    lastPosition = player.getCurrentPosition();
                }
                currentSong = PlaylistFragment.playlist.get(PlaylistFragment.currentIndex);
                if (currentSong == null) {
                    ToastUtil.showShort(this, R.string.sih36un6e94q1j6o6tj6547n322w4jwndm8mhxwl3);
                } else {
                    // Create a new media player
                    initPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    
                    // Load the local file if it exists
                    if (currentSong.getLocalId() == 0 || currentSong.getMediaType() == 0 || currentSong.getState() == 1 || !local)
                        player.setDataSource(currentSong.getUrl());
                    else
                        player.setDataSource(currentSong.getLocalPath());
                    
                    // Change the state now that we are preparing
                    PlaybackService.state = PlayerState.Preparing;
                    
                    // Set the current title
                    currentTitle = currentSong.getTitle();

                    // Prepare the player asynchronously
                    player.setOnPreparedListener(this);
                    // This returns at once. onPrepared or onError follows later.
                    player.prepareAsync();
                }
            } else {
                PlaylistFragment.currentIndex = 0;
            }
        }
        catch (IOException ex)
        {
        	// The player is fully released, so the next prepare creates a fresh one.
        	releasePlayer(true);
        	ex.printStackTrace();
        	ToastUtil.showShort(this, R.string.glson2a3vde_jrb5zsb6gsim0atmg2mgbp29r5aos);
        	handleRetryLimit();
        }
    }
    
    // MediaPlayer - Completion listener
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) 
	{
        // Mark the finished song as paused
        PlaybackService.state = PlayerState.Paused;
        // The finished song is left as Paused with position 0, and advanceTrack picks the next
        // index.
        resumePosition = 0;
        
        advanceTrack();
        broadcast("com.cylezo.musictube.broadcast.DATA_SONG_COMPLETE");   //broadcast to activity
        updateNotification();

        if (PlaylistFragment.currentIndex >= 0 && PlaylistFragment.currentIndex < PlaylistFragment.playlist.size()) {
            // A lookup follows unless the entry has state 1 in online mode. A successful lookup
            // with action 7 broadcasts DATA_SONG_COMPLETE again.
            if (PlaylistFragment.continuePlayback && (getSelectedSong().getState() != 1 || !AppConfig.onlineMode))
                loadSong(getSelectedSong(), 7);
            else
                prepareCurrentSong(false);
        } else {
            // In this branch the list ran past its end with no repeat, so playback stops with the
            // index back at 0.
            PlaylistFragment.currentIndex = 0;
        }
	} 

	// MediaPlayer - Prepared listener
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) 
	{
        // The media player is done preparing. That means we can start playing
        PlaybackService.state = PlayerState.Playing;
        updateNotification();
        onStatus(currentTitle + " (playing)");
        updatePlayback();
	}
    
	// Set the status
    void onStatus(String status) 
    {
        
    }
    
    // Notification methods
    /**
     * Build and post the now-playing notification, or cancel it when stopped.
     */
    @SuppressWarnings("deprecation")
	void updateNotification() 
    {   
        // Get the labels and images views
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.uhwzg9tqyb72y96nhy24heycjnx0na5bje47y7ptt);  
        contentView.setImageViewResource(R.id.thumbnailImg, R.drawable.o9ml3lzwkg1m8l2f8k1tzb57b6iv3kjr8p12r7nf6);
        contentView.setTextViewText(R.id.title, currentSong.getTitle());
        contentView.setTextViewText(R.id.artist, currentSong.getArtist());
        
        // Apply the intents
        contentView.setOnClickPendingIntent(R.id.nextNowBtn, PendingIntent.getService(this, 0, new Intent("com.cylezo.musictube.musicplayer.action.SKIP"), 0));
        contentView.setOnClickPendingIntent(R.id.prevNowBtn, PendingIntent.getService(this, 0, new Intent("com.cylezo.musictube.musicplayer.action.PREV"), 0));
        contentView.setOnClickPendingIntent(R.id.stopNowBtn, PendingIntent.getService(this, 0, new Intent("com.cylezo.musictube.musicplayer.action.STOP"), 0));
        
        // Stopped cancels the notification instead of posting one.
        if (state == PlayerState.Stopped) {
            stop();
            cancelNotification();
            return;
        } else if (state == PlayerState.Playing) {
            contentView.setImageViewResource(R.id.playNowBtn, R.drawable.l1_1ct9z4trnhm2ru6s24prnldv6af02y365cjzvg);
            contentView.setOnClickPendingIntent(R.id.playNowBtn, PendingIntent.getService(this, 0, new Intent("com.cylezo.musictube.musicplayer.action.PAUSE"), 0));
        } else if (state == PlayerState.Paused) {
            contentView.setImageViewResource(R.id.playNowBtn, R.drawable.clz4e9nx5zxuy54w_hzwi3bu35mppybq8bf7cyru6);
            contentView.setOnClickPendingIntent(R.id.playNowBtn, PendingIntent.getService(this, 0, new Intent("com.cylezo.musictube.musicplayer.action.RESUME"), 0));
        }
        
            // Create the notification
            notification = new Notification(R.drawable.o9ml3lzwkg1m8l2f8k1tzb57b6iv3kjr8p12r7nf6, getString(R.string.nujts6_qvjt8o9rlh5m906mdj2ftqrj398uoodz5h), 
                                                           System.currentTimeMillis());
            notification.contentView = contentView;

            // Add the pending intent
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MusicPlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            notification.contentIntent = pendingIntent;

            // Set the extra notification flag
            notification.flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        
        // The id 4 is shared with cancelNotification, so each post replaces the previous one.
        notificationManager.notify(4, notification);
	}
    void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4);
    }
    
    /**
     * Returning true marks the error as handled, so MediaPlayer does not call onCompletion
     * afterwards.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        
        // Ignore invalid-operation errors
        if (what == -38 && extra == 0) {
            return true;
        }
        
        // Check if we need to retry the load again
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
            errorCount++;
            if (errorCount < AppConfig.maxStreamErrors) {
                Song songToRetry = getSelectedSong();
                songToRetry.setState(0);
                SongStore.getInstance(getApplicationContext()).update(songToRetry);
                PlaylistFragment.playlist.get(PlaylistFragment.currentIndex).setState(0);
                play();
                ToastUtil.showLong(getApplicationContext(), R.string.mhamqkn5jc4tfq6y5u4fx_oyv_3g9hjhb9aarjypp);
            } else {
                ToastUtil.showLong(getApplicationContext(), R.string.glson2a3vde_jrb5zsb6gsim0atmg2mgbp29r5aos);
                handleRetryLimit();
            }
            return true;

        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {

            Song songToRetry = getSelectedSong();
            songToRetry.setState(2);
            prepareRetries++;
            if (prepareRetries < AppConfig.maxSongRetries)
                prepareCurrentSong(true);
            SongStore.getInstance(getApplicationContext()).update(songToRetry);
            ToastUtil.showShort(getApplicationContext(), R.string.gtovtwenvwovve2b_ytr9w8z_imxpzsj85uwfobby);
            return true;
        }

        // Any other error is logged and handled as a failed track.
        ToastUtil.showShort(getApplicationContext(), R.string.glson2a3vde_jrb5zsb6gsim0atmg2mgbp29r5aos);

        // We have a different type of error so we need to handle it
        Log.e("iTubePro", "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        handleRetryLimit();

        // We handled the error
        return true;
    }

    /**
     * The panel is filled from the static fields, so this works without the service running. Any
     * exception, such as a fragment with no view, is swallowed, and the panel is left as it was.
     */
    public static void bindNowPlaying(Fragment fragment) {
    	
    	if (fragment == null)
    		return;
    	
    	try {
    		
	        View nowPlayingPanel = fragment.getView().findViewById(R.id.nowplaying);
	        if (nowPlayingPanel == null ||
	        		PlaybackService.state == PlayerState.Stopped)
	            return;
	        
	        // An empty title hides the panel.
	        if (PlaybackService.currentSong == null || PlaybackService.currentSong.getTitle().equals(""))
		        nowPlayingPanel.setVisibility(View.GONE);
	        else
	        {
	            final TextView title   = (TextView) nowPlayingPanel.findViewById(R.id.title);
	            final TextView artist   = (TextView) nowPlayingPanel.findViewById(R.id.artist);
	            final ImageView thumbnail = (ImageView) nowPlayingPanel.findViewById(R.id.thumbnailImg);
	            final ImageView albumArtBackground = (ImageView) nowPlayingPanel.findViewById(R.id.albumArtLargeBg);
	            final ImageView closeBtn = (ImageView) nowPlayingPanel.findViewById(R.id.closeNowBtn);
	            final ImageButton prevBtn = (ImageButton) nowPlayingPanel.findViewById(R.id.prevNowBtn);
	            final ImageButton playBtn = (ImageButton) nowPlayingPanel.findViewById(R.id.playNowBtn);
	            final ImageButton nextBtn = (ImageButton) nowPlayingPanel.findViewById(R.id.nextNowBtn);
	            
	            title.setText(PlaybackService.currentSong.getTitle());
	            artist.setText(PlaybackService.currentSong.getArtist());
	            // Selecting the views lets marquee-ellipsized text scroll.
	            title.setSelected(true);
	            artist.setSelected(true);
	            
	    		// Media type 1 takes the art embedded in the file. getEmbeddedPicture returns null
	    		// when there is none, and the resulting exception is caught, leaving the images
	    		// unchanged.
	    		if (PlaybackService.currentSong.getMediaType() == 1)
	    		{
	    			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    			try
	                {
	                    // Use the embedded album art of the local file
	                    retriever.setDataSource(PlaybackService.currentSong.getUrl());
	                    byte[] albumArtBytes = retriever.getEmbeddedPicture();
	                    Bitmap bmp = BitmapFactory.decodeByteArray(albumArtBytes, 0, albumArtBytes.length);
	
	                    thumbnail.setImageBitmap(bmp);
	                    albumArtBackground.setImageBitmap(bmp);
	                }
	                catch (Exception ex) { }
	    			// Release has its own try, so it runs even when reading the art failed.
	    			try { retriever.release(); } catch (Exception ex) { }
	    		}
	    		else if(AppConfig.onlineMode) {
	
	                ImageLoader imageLoader = ImageLoader.getInstance(nowPlayingPanel.getContext());
	                imageLoader.init();
	
	                thumbnail.setImageResource(R.drawable.ueif3ytjmkpsh7ehhtvpks2jse3m7kvfw9u6u36pc);
	
	            	if (imageLoader != null && !PlaybackService.currentSong.getThumbnailUrl().equals("")) {
	            		String imageUrl = PlaybackService.currentSong.getThumbnailUrl();
	            		imageLoader.display(imageUrl, thumbnail);
	            		imageLoader.display(imageUrl, albumArtBackground);
	            	}
	    		}
	    		else {
	    			albumArtBackground.setBackgroundResource(R.color.player_background);
	    		}
	    		// The icon matches the current state: the pause icon while playing and the play
	    		// icon otherwise.
	    		if (state == PlayerState.Playing)
	    			playBtn.setImageResource(R.drawable.l1_1ct9z4trnhm2ru6s24prnldv6af02y365cjzvg);
	    		else 
	    			playBtn.setImageResource(R.drawable.clz4e9nx5zxuy54w_hzwi3bu35mppybq8bf7cyru6);
	    	    
	    	    prevBtn.setOnClickListener(new OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    Context context = v.getContext();
	                    context.startService(new Intent("com.cylezo.musictube.musicplayer.action.PREV"));
	                }
	    	    });
	    	    
	    	    // The icon flips at once without waiting for the service. A state that is neither
	    	    // Playing nor Paused sends PLAY.
	    	    playBtn.setOnClickListener(new OnClickListener() {
	    	    	
	                @Override
	                public void onClick(View v) {
	                	Context context = v.getContext();
	                	
	                	PlaylistFragment.autoStart = false;
	                	
	                    if (PlaybackService.state == PlayerState.Playing) {
	                        context.startService(new Intent("com.cylezo.musictube.musicplayer.action.PAUSE"));  
	                        playBtn.setImageResource(R.drawable.clz4e9nx5zxuy54w_hzwi3bu35mppybq8bf7cyru6);
	                    } else if (PlaybackService.state == PlayerState.Paused) {
	                        context.startService(new Intent("com.cylezo.musictube.musicplayer.action.RESUME"));  
	                        playBtn.setImageResource(R.drawable.l1_1ct9z4trnhm2ru6s24prnldv6af02y365cjzvg);
	                    } else {
	                        context.startService(new Intent("com.cylezo.musictube.musicplayer.action.PLAY"));  
	                        playBtn.setImageResource(R.drawable.l1_1ct9z4trnhm2ru6s24prnldv6af02y365cjzvg);
	                    }
	
	                }
	    	    });
	    	    
	    	    nextBtn.setOnClickListener(new OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    // Disable auto playing on next
	                    PlaylistFragment.autoStart = false;
	            		Context context = v.getContext();
	            		context.startService(new Intent("com.cylezo.musictube.musicplayer.action.SKIP"));
	                }
	    	    });
	    	    
	    	    // The panel is shown only after its text and images are filled.
	    	    nowPlayingPanel.setVisibility(View.VISIBLE);

	    	    closeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                		Context context = v.getContext();
                		context.startService(new Intent("com.cylezo.musictube.musicplayer.action.STOP"));
                    }
	    	    });
	    	    
	    	    
                // Tapping the panel opens the player activity. CLEAR_TOP removes activities above
                // an existing instance of it.
                nowPlayingPanel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, MusicPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
	        }
    	}
    	catch (Exception ex) { }
    }

    /**
     * Every status goes out under one action, and receivers tell events apart by the data extra.
     */
    private void broadcast(String data)
    {
        Intent intent = new Intent("com.cylezo.musictube.broadcast.ACTION_STATUS_SONG_PLAYING");
        intent.putExtra("com.cylezo.musictube.broadcast.VALUE_STATUS_SONG_PLAYING", data);
        sendBroadcast(intent);
    }
 }
