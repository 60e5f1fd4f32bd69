/*
 * Holds a row's label and icon resource, which DrawerAdapter reads directly within this package.
 */
package com.cylezo.musictube.gui.drawer;

/** A row of the navigation drawer: a header or an entry. */
public abstract class DrawerItem {

    final String label;
    final int icon;

    DrawerItem(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }
}
