/*
 * A drawer row with a label and an icon resource, drawn in normal type.
 */
package com.cylezo.musictube.gui.drawer;

public class DrawerEntry extends DrawerItem {

    public DrawerEntry(String label, int icon) {
        super(label, icon);
    }
}
