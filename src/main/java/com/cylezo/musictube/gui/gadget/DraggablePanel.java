/*
 * Extends the library panel with close, which closes it to the left, and a top view height setter
 * that also reaches the inner DraggableView.
 */
package com.cylezo.musictube.gui.gadget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.pedrovgs.DraggableView;

/**
 * The library's draggable panel, which can also be closed and whose top view height can change
 * after the view is initialized.
 */
public class DraggablePanel extends com.github.pedrovgs.DraggablePanel {

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        closeToLeft();
    }

    @Override
    public void setTopViewHeight(int height) {
        super.setTopViewHeight(height);
        DraggableView view = (DraggableView) findViewById(com.github.pedrovgs.R.id.draggable_view);
        // The inner view may not be found yet, and then only the panel's own value is set.
        if (view != null)
            view.setTopViewHeight(height);
    }
}
