/*
 * Test support that gives the app under Robolectric what a device would: a running song server, a
 * signed package, media for the streams and a way to let time pass. start must run before the app
 * makes requests, since it sets AppConfig.serverUrl. main builds and resumes MainActivity and
 * remembers each controller, so pause and finish can reach it later. serve forwards
 * started-service intents to the music player service. settle and until drive the main looper
 * forward.
 */
package com.cylezo.musictube;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.cylezo.musictube.activity.MainActivity;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.playback.PlaybackService;
import com.cylezo.musictube.tictoe.ServiceMusic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.SongServer;

import static org.robolectric.Shadows.shadowOf;

/** What a device and its network give the app: the song server, a signed package, time passing. */
public class Host {

    /**
     * Zero until the first start, then the server's port, so later tests reuse the same server.
     */
    private static int port;
    private static final ArrayList<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

    /** MainActivity, resumed. */
    public static MainActivity main() {
        // setup drives the activity through creation to resumed and visible.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    /** Runs the commands sent to the music player service, as the system would. */
    public static void serve(ServiceController<PlaybackService> service) {
        // Drains the queue of started-service intents. Only those whose action has the music
        // player prefix reach the controller; the others are dropped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (intent.getAction() != null && intent.getAction().startsWith("com.cylezo.musictube.musicplayer."))
                service.withIntent(intent).startCommand(0, 0);
    }

    /** Sends the last activity main() started to the background. */
    public static void pause() {
        started.get(started.size() - 1).pause();
    }

    /** Ends the activities main() started, so that the next test's can take the section fragments. */
    public static void finish() {
        // Each controller goes through pause, stop and destroy, in the order the lifecycle
        // requires.
        for (ActivityController<MainActivity> controller : started)
            controller.pause().stop().destroy();
        started.clear();
    }

    /**
     * Starts the song server stand-in once, signs the app's package as an installed app is, gives
     * the media player the catalogue's streams, and runs ServiceMusic for whoever binds to it.
     */
    public static ServiceMusic start() throws IOException {
        if (port == 0)
            port = SongServer.start(0, new File("stubs/server")).getAddress().getPort();
        AppConfig.serverUrl = "http://localhost:" + port + "/";
        AppConfig.onlineMode = true;
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Gives the package one signature, so code reading the package's signatures finds one.
        info.signatures = new Signature[]{new Signature("0102")};
        // Streams 1 to 20 each get 180000 ms, three minutes, of media with no preparation delay,
        // so the shadow media player can prepare and play them.
        for (int id = 1; id <= 20; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.serverUrl + "stream/" + id), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ServiceMusic service = Robolectric.buildService(ServiceMusic.class).create().get();
        // Binding to ServiceMusic then hands back this instance's Messenger binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServiceMusic.class), service.onBind(null));
        return service;
    }

    /** Lets views slide to their end, as frames drawn over a second would. */
    public static void settle(Activity activity) {
        // Twenty steps of 50 ms make one second of looper time, and each step is followed by a
        // draw so that animations advance.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The canvas is 1 by 1 pixel; only the drawing pass matters.
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 250 tries of 20 ms make the five seconds. The condition is checked before each try, so
        // one that already holds returns at once, and the loop ends without error when time runs
        // out.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
