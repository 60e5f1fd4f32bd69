/*
 * Inherits newInstance from NinthSectionFactory, so it too makes a new DetailFragment.
 */
package com.cylezo.musictube.section;

public class TenthSectionFactory extends NinthSectionFactory {
}
