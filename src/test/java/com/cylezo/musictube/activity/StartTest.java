/*
 * Checks what MainActivity shows right after it starts: the bar title, search and overflow
 * buttons, a twelve-row drawer, the first section, and a hidden player panel. It also checks that
 * the activity starts ServiceMusic and binds to it with itself as the connection. A missing
 * network shows the load-failed toast during the start itself.
 */
package com.cylezo.musictube.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;
import com.cylezo.musictube.gui.drawer.DrawerHeader;
import com.cylezo.musictube.tictoe.ServiceMusic;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends MainScreen {

    @Test
    public void startShowsBarDrawerFirstSectionAndBindsTheTickService() throws Exception {
        activity = Host.main();

        assertEquals("Music", activity.getSupportActionBar().getTitle());
        assertTrue(activity.searchView.isShown());
        ArrayList<View> overflow = new ArrayList<View>();
        // The overflow button has no text and is found by its content description "More options".
        activity.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(overflow.get(0).isShown());

        ListAdapter drawer = activity.drawerList.getAdapter();
        assertEquals(12, drawer.getCount());
        for (int i = 0; i < 12; i++) {
            TextView row = (TextView) drawer.getView(i, null, activity.drawerList);
            // Only rows 0 and 6 are headers, and those alone have no left icon; index 0 of
            // getCompoundDrawables is the left drawable.
            assertEquals(i == 0 || i == 6, drawer.getItem(i) instanceof DrawerHeader);
            assertEquals(i != 0 && i != 6, row.getCompoundDrawables()[0] != null);
            assertTrue(row.getText().length() > 0);
        }

        Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(MainActivity.firstTabFragment, section);
        // The panel stays hidden until a song plays.
        assertEquals(View.GONE, activity.findViewById(R.id.draggable_panel).getVisibility());
        assertEquals(ServiceMusic.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The activity itself is the ServiceConnection that was passed to bindService.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity));
        assertTrue(activity.serviceBound);
    }

    @Test
    public void offlineStartTellsTheUser() throws Exception {
        // A null active network makes the app treat the device as offline. The toast is checked
        // without waiting because it appears while the start is still running.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity = Host.main();

        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }
}
