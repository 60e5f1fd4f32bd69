/*
 * One choice of a list dialog: label and value are fixed, and only the selected flag changes.
 */
package com.cylezo.musictube.model;

/** A row of a list dialog: its label, the value it stands for and whether it is chosen. */
public class DialogItem {

    private final String label;
    private final String value;
    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public DialogItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * PlaybackSettings stores this value, not the label, when a nation or history item is chosen.
     */
    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
