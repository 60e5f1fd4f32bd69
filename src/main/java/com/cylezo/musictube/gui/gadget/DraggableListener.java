package com.cylezo.musictube.gui.gadget;

/** The panel's listener: maximized, minimized, closed to either side. */
public interface DraggableListener extends com.github.pedrovgs.DraggableListener {
}
