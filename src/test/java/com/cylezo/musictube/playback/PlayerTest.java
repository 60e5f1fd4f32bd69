/*
 * Tests PlaybackService through a ServiceController. Commands sent with app.startService are only
 * recorded, and Host.serve hands them to the built service. The state shared with the rest of the
 * app is read from static fields: state, currentSong, player, and PlaylistFragment's playlist and
 * currentIndex. play builds the service and waits until it has read the device's music, then fills
 * the playlist and sends PLAY. playing keeps serving commands until the named song is really
 * playing. Setup clears the static playlist, and teardown finishes the host and destroys any
 * service that was built.
 */
package com.cylezo.musictube.playback;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;
import com.cylezo.musictube.activity.MainActivity;
import com.cylezo.musictube.activity.MusicPlayerActivity;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.database.SongStore;
import com.cylezo.musictube.fragment.PlaylistFragment;
import com.cylezo.musictube.helper.PlaybackSettings;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.playback.PlaybackService.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * This stays null until a test builds the service, which is why tearDown checks for null.
     */
    private ServiceController<PlaybackService> service;

    @After
    public void tearDown() {
        Host.finish();
        if (service != null)
            service.destroy();
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The playlist is static, so songs left by an earlier test would shift the indexes used
        // here.
        PlaylistFragment.playlist.clear();
        PlaybackSettings.getInstance(app);
    }

    /** Serves the commands sent until the song of that title plays. */
    private void playing(final String title) throws Exception {
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                // Serving inside the condition delivers commands that arrive while waiting.
                // Without it, a startService intent would never reach the built service.
                Host.serve(service);
                // All three must hold: the service state, the current title, and the MediaPlayer
                // itself reporting that it is playing.
                return PlaybackService.state == PlayerState.Playing && PlaybackService.currentSong.getTitle().equals(title)
                        && PlaybackService.player.isPlaying();
            }
        });
        assertEquals(title, PlaybackService.currentSong.getTitle());
        assertTrue(PlaybackService.player.isPlaying());
    }

    /** Plays the playlist from index on a service that has read the device's music. */
    private void play(int index, String... titles) throws Exception {
        // create() runs only onCreate, which leaves the state at Retrieving while the device's
        // music is read; it becomes Stopped once that read ends.
        service = Robolectric.buildService(PlaybackService.class).create();
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return PlaybackService.state == PlayerState.Stopped;
            }
        });
        // The songs have no URL, so each one has to be found by its title.
        for (String title : titles)
            PlaylistFragment.playlist.add(new Song(title, "Someone Else", "", "", ""));
        // currentIndex is where PLAY starts in the playlist, for example 1 for the second title.
        PlaylistFragment.currentIndex = index;
        app.startService(new Intent("com.cylezo.musictube.musicplayer.action.PLAY"));
    }

    @Test
    public void aChartSongTappedIsFoundByTheServerAndPlayed() throws Exception {
        MainActivity main = Host.main();
        ((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, 9, 9);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView chart = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getCount() == 2;
            }
        });
        chart.performItemClick(null, 1, 1);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        service = Robolectric.buildService(PlaybackService.class).create();
        playing("Silver Meridian");
        assertEquals(2, PlaylistFragment.playlist.size());
        // The playback notification has id 4, and tapping it opens MusicPlayerActivity.
        Notification notification = shadowOf(notifications).getNotification(4);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void panelButtonsPauseResumeSkipGoBackAfterAPauseAndStop() throws Exception {
        play(0, "River of Blue Light", "Silver Meridian");
        playing("River of Blue Light");
        View panel = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get().findViewById(R.id.nowplaying);
        assertEquals("River of Blue Light", ((TextView) panel.findViewById(R.id.title)).getText().toString());

        ImageButton playButton = (ImageButton) panel.findViewById(R.id.playNowBtn);
        // The button's icon changes at once, but the service's state changes only after Host.serve
        // delivers the pause.
        playButton.performClick();
        assertEquals(R.drawable.clz4e9nx5zxuy54w_hzwi3bu35mppybq8bf7cyru6, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        Host.serve(service);
        assertEquals(PlayerState.Paused, PlaybackService.state);
        assertFalse(PlaybackService.player.isPlaying());
        playButton.performClick();
        assertEquals(R.drawable.l1_1ct9z4trnhm2ru6s24prnldv6af02y365cjzvg, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        playing("River of Blue Light");

        panel.findViewById(R.id.nextNowBtn).performClick();
        playing("Silver Meridian");
        // After next, a pause is served before prev, and prev from index 1 then plays index 0
        // again.
        panel.findViewById(R.id.playNowBtn).performClick();
        Host.serve(service);
        panel.findViewById(R.id.prevNowBtn).performClick();
        playing("River of Blue Light");

        // Close stops playback and removes the notification along with it.
        panel.findViewById(R.id.closeNowBtn).performClick();
        Host.serve(service);
        assertEquals(PlayerState.Stopped, PlaybackService.state);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void stopWhileTheDevicesMusicIsReadIsNotUndoneWhenTheReadEnds() throws Exception {
        Song song = new Song("River of Blue Light", "Someone Else", "", "", "");
        // Giving the song a URL skips the title lookup, so the only work still pending is the read
        // of the device's music.
        song.setUrl(AppConfig.serverUrl + "stream/1");
        PlaylistFragment.playlist.add(song);
        PlaylistFragment.currentIndex = 0;
        PausedExecutorService reader = new PausedExecutorService();
        // AsyncTasks now run on this executor, and nothing runs until runAll, so the service stays
        // in Retrieving.
        ShadowPausedAsyncTask.overrideExecutor(reader);
        service = Robolectric.buildService(PlaybackService.class).create();
        assertEquals(PlayerState.Retrieving, PlaybackService.state);
        // startCommand delivers each intent right away, so PLAY and then STOP both arrive while
        // the read is still pending.
        service.withIntent(new Intent("com.cylezo.musictube.musicplayer.action.PLAY")).startCommand(0, 0);
        service.withIntent(new Intent("com.cylezo.musictube.musicplayer.action.STOP")).startCommand(0, 0);
        // Letting the read finish after STOP must not start playback: the state stays Stopped and
        // the player stays null.
        reader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.Stopped, PlaybackService.state);
        assertNull(PlaybackService.player);
    }

    @Test
    public void repeatAllWrapsAroundAndRepeatOnePlaysTheSongAgain() throws Exception {
        // With repeat "4", SKIP from the last index 1 wraps around to index 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("repeat", "4").commit();
        play(1, "River of Blue Light", "Silver Meridian");
        playing("Silver Meridian");
        app.startService(new Intent("com.cylezo.musictube.musicplayer.action.SKIP"));
        playing("River of Blue Light");

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("repeat", "5").commit();
        // With repeat "5", three minutes of looper time let the playing song end, and the index
        // stays at 0, so the same song starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, PlaylistFragment.currentIndex);
        playing("River of Blue Light");
    }

    @Test
    public void aSongTheServerCantFindIsToldAndSkippedAndOneFoundByTitlePlays() throws Exception {
        // The first title is not found, so the service sends DATA_SONG_NEXT, shows a toast naming
        // "Nothing Here", and moves on to "Silver Meridian".
        play(0, "Nothing Here", "Silver Meridian");
        playing("Silver Meridian");
        ArrayList<String> sent = new ArrayList<String>();
        // Collects the song status extra of every broadcast sent; intents without that extra add
        // null.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            sent.add(intent.getStringExtra("com.cylezo.musictube.broadcast.VALUE_STATUS_SONG_PLAYING"));
        assertTrue(sent.contains("com.cylezo.musictube.broadcast.DATA_SONG_NEXT"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mnridy5mjbiezvhvc_75sqzk9tw2jfujwml3y3u_4, "Nothing Here")));
    }

    @Test
    public void focusLossPausesDuckingEndsOnGainAndAStreamErrorIsStoredAndRetried() throws Exception {
        play(0, "River of Blue Light");
        playing("River of Blue Light");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A permanent focus loss pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayerState.Paused, PlaybackService.state);

        app.startService(new Intent("com.cylezo.musictube.musicplayer.action.RESUME"));
        playing("River of Blue Light");
        // The listener is read again after resuming, so the one from the latest focus request is
        // used.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking lowers the volume to 0.1, and regaining focus sets it back to 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(PlaybackService.player).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(PlaybackService.player).getLeftVolume(), 0);
        // A stream error shows a toast, stores state 0 in the song's row, and then plays the same
        // song again.
        shadowOf(PlaybackService.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mhamqkn5jc4tfq6y5u4fx_oyv_3g9hjhb9aarjypp)));
        // The title is bound as a query argument, and moveToFirst must succeed, so the row has to
        // exist.
        Cursor stored = SongStore.getInstance(app).getReadableDatabase().rawQuery("SELECT state FROM songs WHERE title = ?", new String[]{"River of Blue Light"});
        assertTrue(stored.moveToFirst());
        assertEquals(0, stored.getInt(0));
        stored.close();
        playing("River of Blue Light");
    }
}
