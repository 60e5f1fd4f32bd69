/*
 * Draws drawer rows from the platform's activated single-line layout, styling each as a header or
 * an entry.
 */
package com.cylezo.musictube.gui.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The drawer's rows: a header in bold, an entry with its icon before its label.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, android.R.layout.simple_list_item_activated_1, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform layout's root is a TextView, which makes this cast hold.
        TextView view = (TextView) super.getView(position, convertView, parent);
        DrawerItem item = getItem(position);
        boolean header = item instanceof DrawerHeader;
        view.setText(item.label);
        // Typeface and icon are set on every row, because a recycled view may still carry another
        // row's bold or icon; icon 0 clears it.
        view.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        // 16 is in pixels, not dp.
        view.setCompoundDrawablePadding(16);
        return view;
    }
}
