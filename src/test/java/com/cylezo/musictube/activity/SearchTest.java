/*
 * Tests search from the main screen's search view. Results appear in the fragment tagged "detail",
 * and results() drains the looper and then waits until that fragment's list holds the expected
 * count. Suggestions come from activity.suggestionAdapter, and choosing one searches it.
 */
package com.cylezo.musictube.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cylezo.musictube.Host;
import com.cylezo.musictube.R;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends MainScreen {

    @Before
    public void setUp() throws Exception {
        activity = Host.main();
    }

    private ListView results(final int count) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up once, before waiting, so it must already be added by the time
        // the looper has drained.
        final Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("detail");
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) detail.getView()).getCount() == count;
            }
        });
        assertTrue(detail.isVisible());
        return (ListView) detail.getView();
    }

    @Test
    public void searchShowsEverySongMatchingAllWordsAndBackReturns() throws Exception {
        activity.searchView.setIconified(false);
        // Submitting at once starts the search. Matching ignores case and word order: "blue RIVER"
        // finds both "Blue River Road" and "River of Blue Light".
        activity.searchView.setQuery("blue RIVER", true);

        ListView results = results(2);
        assertEquals("Blue River Road - The Lanterns", results.getItemAtPosition(0).toString());
        assertEquals("River of Blue Light - Mara Quill", results.getItemAtPosition(1).toString());
        // The search view collapses again after a submitted query.
        assertTrue(activity.searchView.isIconified());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the results and shows the first tab's fragment again.
        assertEquals(MainActivity.firstTabFragment, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        activity.searchView.setQuery("no such song", true);
        // A query that matches nothing still shows the detail list, with 0 rows.
        assertEquals(0, results(0).getCount());
    }

    @Test
    public void aChosenSuggestionIsSearched() throws Exception {
        activity.searchView.setIconified(false);
        // Passing false only types the text without submitting, so suggestions load and no search
        // starts; "kite" yields 2 suggestions.
        activity.searchView.setQuery("kite", false);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.suggestionAdapter != null && activity.suggestionAdapter.getCount() == 2;
            }
        });
        assertEquals(activity.suggestionAdapter, activity.searchView.getSuggestionsAdapter());

        // Clicking suggestion 1 searches its text, and the search returns the single song "Red
        // Kite Morning".
        activity.suggestionListener.onSuggestionClick(1);

        assertEquals("Red Kite Morning - Ivy Column", results(1).getItemAtPosition(0).toString());
    }
}
