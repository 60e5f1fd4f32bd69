/*
 * A drawer row with icon 0, which DrawerAdapter draws bold and without an icon.
 */
package com.cylezo.musictube.gui.drawer;

public class DrawerHeader extends DrawerItem {

    public DrawerHeader(String label) {
        super(label, 0);
    }
}
