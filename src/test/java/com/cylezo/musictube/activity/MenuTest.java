/*
 * Drives the options menu of a loaded main screen: nation choice, settings, the exit dialog, the
 * sleep timer, the intents for mail, rating and sharing, and the drawer toggle. Setup clears the
 * recorded service starts, so the sleep-timer test sees only what the timer starts. Both dialog
 * helpers drain the main looper after each click, so dialog callbacks have run before anything is
 * asserted.
 */
package com.cylezo.musictube.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.helper.DialogHelper;
import com.cylezo.musictube.helper.PlaybackSettings;
import com.cylezo.musictube.playback.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends MainScreen {

    @Before
    public void setUp() throws Exception {
        startLoaded();
        // Startup already starts a service, and without this it would be the next started service,
        // so the assertNull in the sleep-timer test would fail.
        shadowOf(app).clearStartedServices();
    }

    /**
     * button is one of the DialogInterface BUTTON_ constants, and it is looked up on the most
     * recently shown AlertDialog only.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of the list dialog on screen. */
    private void chooseRow(int i) {
        // The list dialog's view is a ScrollView whose first child holds one child per row, so
        // child i is row i.
        ViewGroup rows = (ViewGroup) ((ScrollView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
        rows.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenNationIsStoredToldAndAskedForByTheCharts() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.actionSelectNationTop);
        // Row 1 stores "gb" and row 0 stores "us", as the two nation assertions show.
        chooseRow(1);
        assertEquals("gb", PlaybackSettings.getInstance(app).getNation());
        assertEquals(activity.getString(R.string.t4giq6q6ta2vb3i5n7oo1ibqljq7j7i83j8z95zzx), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.jqucx0yj69pfxj_ouc126n4mup39lykcwsthifaj8)));
        // Choosing gb shows the first two messages, while the third appears only later, after
        // switching back to us.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.ytm0x4fyyw6yogch6fryd4fhnc260ft2fuvuysf3d)));

        // With gb stored, drawer row 7 shows a chart that starts with "Harbor Lights - Cole
        // Brandt". With us stored, the same row starts with "Night Ferry - Paper Harbor", so the
        // chart follows the stored nation.
        activity.drawerList.performItemClick(null, 7, 7);
        section("Harbor Lights - Cole Brandt");

        shadowOf(activity).clickMenuItem(R.id.actionSelectNationTop);
        chooseRow(0);
        assertEquals("us", PlaybackSettings.getInstance(app).getNation());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ytm0x4fyyw6yogch6fryd4fhnc260ft2fuvuysf3d)));
    }

    @Test
    public void autoCacheSetInSettingsIsUsedAtTheNextStart() {
        // Robolectric only records the started intent, so the settings screen is built by hand on
        // the next line.
        shadowOf(activity).clickMenuItem(R.id.actionSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("auto_cache")).setChecked(true);
        // Clearing the static flag means the later assertTrue can only pass if the new activity's
        // menu setup reads the stored preference again.
        AppConfig.autoCachePlaying = false;

        RoboMenu menu = new RoboMenu(app);
        // Host.main returns a newly started MainActivity, and its options menu is filled into a
        // RoboMenu so the checked state of the item can be read.
        Host.main().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(AppConfig.autoCachePlaying);
        assertTrue(menu.findItem(R.id.actionAutoCachePlaying).isChecked());
        // The item is clicked on the first activity, which shows that the click toggles the shared
        // static flag and not just the menu check mark.
        shadowOf(activity).clickMenuItem(R.id.actionAutoCachePlaying);
        assertFalse(AppConfig.autoCachePlaying);
    }

    @Test
    public void exitDialogConfirmsOpensThePackageOrCancels() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leaving?", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.nany25s1mxguykk95wiew2nkfqfbndigqhq8wl9y1), shadowOf(dialog).getMessage());

        // The neutral button starts MainActivity again, and the started intent is checked.
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        activity.onBackPressed();
        // The negative button only closes the dialog and leaves the activity running.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());

        // The static release counter is read first, so the check proves that one confirmed exit
        // releases exactly once.
        int released = ads.AdNetwork.released;
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(released + 1, ads.AdNetwork.released);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sleepTimerStopsBothPlayersAfterTheChosenTime() {
        // The shared music state is set to Playing before the timer is armed.
        PlaybackService.state = PlaybackService.PlayerState.Playing;
        shadowOf(activity).clickMenuItem(R.id.actionSleepTime);
        // Row 0 is the fifteen-minute choice: at 14 minutes nothing has been started, and one
        // minute later the STOP action goes out.
        chooseRow(0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertNull(shadowOf(app).getNextStartedService());
        // YouTube stop broadcasts are counted before the last minute, so the check requires
        // exactly one more when the timer fires.
        int stops = youtubeStops();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("com.cylezo.musictube.musicplayer.action.STOP", shadowOf(app).getNextStartedService().getAction());
        assertEquals(stops + 1, youtubeStops());
    }

    /**
     * Counts every broadcast sent in this test whose status extra equals the YouTube stop value.
     * Intents without that extra give null and are not counted.
     */
    private int youtubeStops() {
        int stops = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("com.cylezo.musictube.broadcast.DATA_YOUTUBE_STOP".equals(intent.getStringExtra("com.cylezo.musictube.broadcast.VALUE_STATUS_YOUTUBE_PLAYING")))
                stops++;
        return stops;
    }

    @Test
    public void menuItemsOpenMailMarketShareMoreAppsAndTheDrawer() {
        // Feedback, rating and sharing each start a chooser, and chosen() returns the intent
        // wrapped inside it.
        shadowOf(activity).clickMenuItem(R.id.actionFeedBack);
        assertEquals("mailto:", chosen().getDataString());
        shadowOf(activity).clickMenuItem(R.id.actionRate);
        assertEquals("market://details?id=com.cylezo.musictube", chosen().getDataString());
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        assertEquals(activity.getString(R.string.t_bl6qlsxdgll21pqv4uq0jedx20q4sgr8zzk5eey), chosen().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.actionOtherApp);
        // The other-apps dialog lists 4 rows, and DialogHelper.dismiss closes it before the drawer
        // clicks.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        DialogHelper.dismiss();

        // Home toggles the drawer: the first click opens it and the second closes it. Host.settle
        // runs before each isDrawerOpen check.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerList));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerList));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one start and
     * the calls must follow the menu clicks in order.
     */
    private Intent chosen() {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
