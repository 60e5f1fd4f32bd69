/*
 * Tests the draggable YouTube panel of the main screen. Setup taps the first song of the start
 * section and drains the looper, so each test begins with "Blue River Road" loaded in a maximized
 * panel. The player's behaviour is read from log lines tagged YouTubePlayer and from static fields
 * on PlaybackQueue, YoutubePlayerFragment and MainActivity. Songs that reach their end are written
 * to the song database off the main thread.
 */
package com.cylezo.musictube.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;
import com.cylezo.musictube.database.SongStore;
import com.cylezo.musictube.fragment.PlaybackQueue;
import com.cylezo.musictube.fragment.YoutubePlayerFragment;
import com.cylezo.musictube.gui.gadget.DraggablePanel;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.util.PlayMode;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelTest extends MainScreen {

    private DraggablePanel panel;

    @Before
    public void setUp() throws Exception {
        activity = Host.main();
        panel = (DraggablePanel) activity.findViewById(R.id.draggable_panel);
        section("Blue River Road - The Lanterns").performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest message under the tag; with no such log entries, get(-1) throws.
     */
    private String lastPlayerLog() {
        return ShadowLog.getLogsForTag("YouTubePlayer").get(ShadowLog.getLogsForTag("YouTubePlayer").size() - 1).msg;
    }

    @Test
    public void aTappedSongPlaysInTheMaximizedPanel() {
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(MainActivity.panelMaximized);
        assertEquals("Blue River Road", PlaybackQueue.currentSong.getTitle());
        // Tapping one row queues 3 songs, not just the tapped one.
        assertEquals(3, PlaybackQueue.queue.size());
        assertTrue(ShadowLog.getLogsForTag("YouTubePlayer").toString().contains("load vid001"));
        assertEquals(PlayMode.PLAYING, YoutubePlayerFragment.playerState);
    }

    @Test
    public void panelMinimizesMaximizesClosesAndGoesFullScreen() {
        // Minimizing switches the player style to CHROMELESS and clears panelMaximized, and
        // maximizing sets DEFAULT.
        panel.minimize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("style CHROMELESS", lastPlayerLog());
        assertFalse(MainActivity.panelMaximized);

        panel.maximize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("style DEFAULT", lastPlayerLog());
        // Back on a maximized panel only minimizes it, as the style going back to CHROMELESS
        // shows.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("style CHROMELESS", lastPlayerLog());

        // Takes the last YoutubePlayerFragment among the added fragments; if none is found, player
        // stays null and the onFullscreen call throws.
        YoutubePlayerFragment player = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof YoutubePlayerFragment)
                player = (YoutubePlayerFragment) fragment;
        View top = activity.findViewById(com.github.pedrovgs.R.id.drag_view);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        player.onFullscreen(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Full screen sets the top view to the full screen height in pixels. Leaving it restores
        // 200 dp times the display density, for example 400 px at density 2.
        assertEquals(metrics.heightPixels, top.getLayoutParams().height);
        player.onFullscreen(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (200 * metrics.density), top.getLayoutParams().height);

        // Closing the panel to the right pauses the player rather than stopping it.
        panel.closeToRight();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayMode.PAUSED, YoutubePlayerFragment.playerState);
    }

    @Test
    public void theNextSongPlaysAtAVideosEndAndTheEndedSongIsStored() throws Exception {
        // Moving the looper clock forward by the whole video length makes the player report the
        // end. The extra idle then runs the work that the end posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerSupportFragment.VIDEO_LENGTH_MS));
        shadowOf(Looper.getMainLooper()).idle();

        // The next song in the queue is loaded as vid002.
        assertEquals("River of Blue Light", PlaybackQueue.currentSong.getTitle());
        assertEquals("load vid002", lastPlayerLog());
        // The ended song is written off the main thread, hence the wait for exactly one row at
        // position 0 with a non-empty timestamp. The following query then checks that this row is
        // "Blue River Road".
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT * FROM songs WHERE position = 0 AND timestamp != ''") == 1;
            }
        });
        assertEquals(1, count("SELECT * FROM songs WHERE position = 0 AND timestamp != '' AND title = 'Blue River Road'"));
    }

    @Test
    public void controlsThatComeBeforeThePlayerIsReadyAreLeftAlone() {
        // The activity is created and started but not resumed, so the broadcasts arrive before its
        // player is ready. The test passes if delivering them and then finishing the lifecycle
        // throws nothing.
        ActivityController<MainActivity> starting = Robolectric.buildActivity(MainActivity.class).create().start();
        String[][] sent = {{"STATUS_YOUTUBE_PLAYING", "YOUTUBE_RESUME"}, {"STATUS_YOUTUBE_PLAYING", "YOUTUBE_PAUSE"},
                {"VIEW_DRAG_MUSIC_TUBE", "VIEW_MAXIMIZE"}, {"VIEW_DRAG_MUSIC_TUBE", "VIEW_MINIMIZE"}};
        for (String[] message : sent) {
            // The action and the extra key share one suffix: for example
            // ACTION_STATUS_YOUTUBE_PLAYING carries VALUE_STATUS_YOUTUBE_PLAYING set to
            // DATA_YOUTUBE_RESUME.
            Intent intent = new Intent("com.cylezo.musictube.broadcast.ACTION_" + message[0])
                    .putExtra("com.cylezo.musictube.broadcast.VALUE_" + message[0], "com.cylezo.musictube.broadcast.DATA_" + message[1]);
            // Calling onReceive on each receiver registered for the action delivers the broadcast
            // at once, without going through the looper.
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent))
                receiver.onReceive(app, intent);
        }
        starting.resume().pause().stop().destroy();
    }

    @Test
    public void aPlayerErrorIsShown() {
        // Playing a one-song list titled "No Video" with empty fields makes the player report an
        // error, which shows as the toast.
        PlaybackQueue.play(activity, Arrays.asList(new Song("No Video", "", "", "", "")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wyr6a3fla9sv5r4nx7t0bltz4qkjzn5yrrdvxenjx), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the number of rows the raw query yields and closes the cursor before returning.
     */
    private int count(String sql) {
        Cursor cursor = SongStore.getInstance(activity).getReadableDatabase().rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
