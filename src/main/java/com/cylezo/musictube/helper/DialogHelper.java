/*
 * Builds AlertDialogs and keeps the last confirm or song dialog in dialog and the last list dialog
 * in listDialog, so listeners without a dialog reference can close them. Each show replaces the
 * stored reference without closing the earlier dialog, so dismiss and dismissList act only on the
 * latest one.
 */
package com.cylezo.musictube.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cylezo.musictube.model.DialogItem;
import com.cylezo.musictube.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs. One confirm dialog and one list dialog are kept, so that listeners can
 * dismiss them.
 */
public class DialogHelper {

    private static AlertDialog dialog;
    private static AlertDialog listDialog;

    /** The start list's songs; none while it has not loaded. */
    public static void showMoreApps(Context context, ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<String>();
        // A null list gives an empty dialog with only the cancel button.
        if (songs != null)
            for (Song song : songs)
                titles.add(song.toString());
        // No item listener is set; rows show each song's toString.
        dialog = new AlertDialog.Builder(context)
                .setItems(titles.toArray(new String[titles.size()]), null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String confirmLabel, String title, boolean cancelable,
                                         String shareLabel, String message, DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener shareListener, DialogInterface.OnClickListener cancelListener) {
        // A null listener still closes the dialog when its button is pressed.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmLabel, confirmListener)
                .setNeutralButton(shareLabel, shareListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /** One row an item, tagged with its index and checked when the item is selected. */
    public static void showListDialog(Context context, String title, List<DialogItem> items, View.OnClickListener listener) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Rows carry their index as tag, so the listener reads the item with items.get((Integer)
        // view.getTag()). Example: three items with the second selected give tags 0, 1, 2 and only
        // row 1 checked.
        for (int i = 0; i < items.size(); i++) {
            CheckedTextView row = (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
            row.setText(items.get(i).getLabel());
            row.setChecked(items.get(i).isSelected());
            row.setTag(i);
            row.setOnClickListener(listener);
            rows.addView(row);
        }
        // The ScrollView lets long lists scroll, and since rows are plain views, the listener must
        // call dismissList to close the dialog.
        ScrollView view = new ScrollView(context);
        view.addView(rows);
        listDialog = new AlertDialog.Builder(context).setTitle(title).setView(view).show();
    }

    public static void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public static void dismissList() {
        if (listDialog != null)
            listDialog.dismiss();
    }
}
