/*
 * Each test here starts the host before it runs and finishes it afterwards. Subclasses get
 * MainActivity from Host.main and hand conditions to Host.until to wait for lists filled off the
 * main thread. startLoaded or Host.main must set activity before section is called, because
 * section reads that field.
 */
package com.cylezo.musictube.activity;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the main screen share: the host, the screen, and waiting for its lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreen {

    /**
     * Robolectric gives each test a fresh application, so this is read once per test instance.
     */
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void endActivities() {
        Host.finish();
    }

    /** MainActivity, once its start list has loaded. */
    void startLoaded() throws Exception {
        // The wait ends only when songInfo is non-null, so a failed load keeps the condition
        // false.
        activity = Host.main();
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.songInfo != null;
            }
        });
    }

    /** The section shown, once its first row is the one expected. */
    ListView section(final String first) throws Exception {
        // Runs queued main-thread work first, so a fragment switch from a drawer click is
        // committed before content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list found here is kept and re-read by each check, so the condition sees rows added
        // after this line.
        final ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0 && list.getItemAtPosition(0).toString().equals(first);
            }
        });
        assertEquals(first, list.getItemAtPosition(0).toString());
        return list;
    }
}
