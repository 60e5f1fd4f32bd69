/*
 * Inherits newInstance from FirstSectionFactory, so it makes a ContentFragment for the given
 * number.
 */
package com.cylezo.musictube.section;

public class FourthSectionFactory extends FirstSectionFactory {
}
