/*
 * Drives the tick timer of the main screen by moving the main looper's clock. Each tickInterval
 * seconds shows an ad while the screen is in front, and sets pendingUpdate while it is paused.
 * ServiceMusic.time counts down once per second, and the service is unbound and stopped once it
 * drops below zero. Setup clears pendingUpdate, so each assertion sees only what happened during
 * the test.
 */
package com.cylezo.musictube.activity;

import android.os.Looper;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.receiver.MessageReceiver;
import com.cylezo.musictube.tictoe.ServiceMusic;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ads.AdNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TickTest extends MainScreen {

    @Before
    public void setUp() throws Exception {
        startLoaded();
        AppConfig.pendingUpdate = false;
    }

    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ticksShowAnAdEveryIntervalInFrontAndFlagItBehind() {
        int shown = AdNetwork.shown;
        // One second short of the interval shows no ad, and the next second shows exactly one.
        tick(AppConfig.tickInterval - 1);
        assertEquals(shown, AdNetwork.shown);
        tick(1);
        assertEquals(shown + 1, AdNetwork.shown);

        // While paused, a full interval shows no ad and sets the update flag instead.
        Host.pause();
        tick(AppConfig.tickInterval);
        assertEquals(shown + 1, AdNetwork.shown);
        assertTrue(AppConfig.pendingUpdate);
    }

    @Test
    public void theServiceStopsWhenTheCountGoesBelowZero() {
        // Starting the count at 1: the first tick brings it to 0 and the service stays bound; the
        // next tick takes it below zero, and the service is unbound and stopped.
        ServiceMusic.time = 1;
        tick(1);
        assertTrue(activity.serviceBound);
        tick(1);
        assertFalse(activity.serviceBound);
        assertEquals(ServiceMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aClosedMainScreenGetsNoMoreTicks() {
        // After finish, a full interval passes and pendingUpdate stays false, the value setUp gave
        // it.
        Host.finish();
        tick(AppConfig.tickInterval);
        assertFalse(AppConfig.pendingUpdate);
    }

    @Test
    public void adsAndHelpUsBroadcastsShowAnAdAndTheStartList() {
        int shown = AdNetwork.shown;
        // Both broadcasts are sent with an empty value, so only the action matters.
        MessageReceiver.send(app, "com.cylezo.musictube.broadcast.ACTION_DISPLAY_ADS", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, AdNetwork.shown);

        MessageReceiver.send(app, "com.cylezo.musictube.broadcast.ACTION_DISPLAY_HELP_US", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The help-us dialog lists 4 rows; it is dismissed so that the last check can tell whether
        // a new dialog appeared.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        AppConfig.showHelpUs = false;
        MessageReceiver.send(app, "com.cylezo.musictube.broadcast.ACTION_DISPLAY_HELP_US", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is restored before the assertion, so a failure cannot leave it false for later
        // tests.
        AppConfig.showHelpUs = true;
        // The latest dialog is still the dismissed one, so a dialog that is not showing means no
        // new one was opened.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void analyticsRecordsTheStartAndTheMainScreen() {
        // Only the most recent entries of screens and started are compared, so entries recorded
        // earlier do not matter.
        com.google.b.a.a.l tracker = com.google.b.a.a.l.a(app);
        assertEquals("Main Screen", tracker.screens.get(tracker.screens.size() - 1));
        assertEquals(MainActivity.class.getName(), tracker.started.get(tracker.started.size() - 1));
    }
}
