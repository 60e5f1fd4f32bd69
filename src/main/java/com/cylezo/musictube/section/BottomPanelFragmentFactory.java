/*
 * Makes the fragment for the bottom panel: a new DetailFragment on each call.
 */
package com.cylezo.musictube.section;

import com.cylezo.musictube.fragment.BaseFragment;
import com.cylezo.musictube.fragment.DetailFragment;

public class BottomPanelFragmentFactory {

    /** The section showing the list of DetailFragment.level, which the main screen sets when it shows it. */
    public static BaseFragment create() {
        return new DetailFragment();
    }
}
