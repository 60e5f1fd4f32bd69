/*
 * Maps a section number to a new ContentFragment for it. The numbered content factories that
 * extend this class call this same static method.
 */
package com.cylezo.musictube.section;

import com.cylezo.musictube.fragment.BaseFragment;
import com.cylezo.musictube.fragment.ContentFragment;

public class FirstSectionFactory {

    /** The section showing the server's list of this number; the other content sections inherit this factory. */
    public static BaseFragment newInstance(int number) {
        return ContentFragment.newInstance(number);
    }
}
