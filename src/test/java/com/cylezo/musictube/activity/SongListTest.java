/*
 * Tests the start list and the drawer sections of the main screen. A loaded start list fills
 * songInfo and accountInfo, stores the nation, and keeps the raw list in PlaybackSettings. A
 * failed load leaves songInfo null and turns online mode off. Drawer rows set the bar title and
 * the section list.
 */
package com.cylezo.musictube.activity;

import android.support.v4.widget.DrawerLayout;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.helper.PlaybackSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongListTest extends MainScreen {

    @Test
    public void startListLoadsSongsAndAccount() throws Exception {
        startLoaded();

        assertEquals(4, activity.songInfo.size());
        assertEquals("Blue River Road", activity.songInfo.get(0).getTitle());
        assertEquals("Guest", activity.accountInfo.getName());
        // With no nation chosen yet, the stored nation is "us".
        assertEquals("us", PlaybackSettings.getInstance(activity).getNation());
        // The list text saved in settings parses back to the same 4 songs.
        assertEquals(4, com.cylezo.musictube.helper.SongParser.parse(PlaybackSettings.getInstance(activity).getSongList()).size());
    }

    @Test
    public void startListErrorAnswerTellsTheUser() throws Exception {
        // The shared static URL is changed before the activity starts, so its first request goes
        // to a path that does not return the start list.
        AppConfig.serverUrl += "missing/";
        activity = Host.main();
        // The wait ends on any toast at all, and the next line checks which one it is.
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(activity.songInfo);
        assertFalse(AppConfig.onlineMode);
    }

    @Test
    public void drawerRowsShowTheirSectionsSongs() throws Exception {
        startLoaded();
        section("Blue River Road - The Lanterns");

        activity.drawerList.performItemClick(null, 7, 7);
        // The bar title is built from the section label and the account name, for example "Section
        // 7: Guest".
        assertEquals("Section 7: Guest", activity.getSupportActionBar().getTitle());
        assertEquals(1, section("Night Ferry - Paper Harbor").getCount());

        activity.drawerList.performItemClick(null, 10, 10);
        assertEquals("Section 10: Guest", activity.getSupportActionBar().getTitle());
        assertEquals("Falling Upward - Paper Harbor", section("Open Window - Mara Quill").getItemAtPosition(1).toString());

        DrawerLayout drawer = activity.drawerLayout;
        // The drawer's header rows are 0 and 6. Clicking row 6 closes the drawer but leaves
        // content_frame showing tenthTabFragment, the section that row 10 opened.
        drawer.openDrawer(activity.drawerList);
        Host.settle(activity);
        assertTrue(drawer.isDrawerOpen(activity.drawerList));
        activity.drawerList.performItemClick(null, 6, 6);
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(activity.drawerList));
        assertEquals(MainActivity.tenthTabFragment, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
