/*
 * Serves as a base screen that subclasses set up through initActivity, which fills context, the
 * first nation code and the stored account before any other helper runs. Around the start list
 * load, onLoadFailed and updateAfterLoad flip AppConfig.onlineMode, setupAfterLoad rereads the
 * account and refreshAfterLoad rebuilds the menu. List dialogs are built from DialogItem lists
 * whose rows are tagged with their index, so click listeners map a tapped view back to its item.
 * Search puts a DetailFragment in the content frame, suggestions come from the same retriever, and
 * at most one sleep task is pending at a time.
 */
package com.cylezo.musictube.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.cylezo.musictube.R;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.fragment.DetailFragment;
import com.cylezo.musictube.helper.DialogHelper;
import com.cylezo.musictube.helper.HistoryStore;
import com.cylezo.musictube.helper.PlaybackSettings;
import com.cylezo.musictube.helper.RetrieveCallback;
import com.cylezo.musictube.helper.SongParser;
import com.cylezo.musictube.helper.SongRetriever;
import com.cylezo.musictube.helper.SyncHelper;
import com.cylezo.musictube.model.AccountInfo;
import com.cylezo.musictube.model.DialogItem;
import com.cylezo.musictube.model.Song;
import com.cylezo.musictube.playback.PlaybackService;
import com.cylezo.musictube.receiver.MessageReceiver;
import com.cylezo.musictube.tictoe.ServiceMusic;
import com.cylezo.musictube.util.Logger;
import com.cylezo.musictube.util.ToastUtil;

import java.util.ArrayList;

/**
 * What the main screen is built on: the loaded start list and account, the search view, the list
 * dialogs, and the menu's actions.
 */
public class BaseActivity extends SherlockFragmentActivity {

    /**
     * Set to this in initActivity, so the anonymous sleep task and suggestion callback can pass
     * the activity where a Context is needed.
     */
    BaseActivity context;
    /**
     * Read by finishLoad, so it must be set by the time that runs.
     */
    ArrayList<Song> songInfo;
    /** The default nation. */
    String defaultValue;
    /**
     * Read from PlaybackSettings in initActivity and read again in setupAfterLoad, after a load.
     */
    AccountInfo accountInfo;
    /**
     * Replaced by showNationDialog with a fresh list; clearSelection acts on whichever list was
     * shown last.
     */
    ArrayList<DialogItem> dialogItems = new ArrayList<DialogItem>();
    SearchView searchView;
    SimpleCursorAdapter suggestionAdapter;

    /**
     * Built during field initialization, so sleepTask runs on the thread that created the
     * activity; one handler lets a new timer cancel the old one.
     */
    private final Handler sleepHandler = new Handler();
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // The stop intent goes to the service only when its state is anything but Stopped,
            // while the YouTube stop broadcast always goes out.
            if (PlaybackService.state != PlaybackService.PlayerState.Stopped)
                startService(new Intent(context, PlaybackService.class).setAction("com.cylezo.musictube.musicplayer.action.STOP"));
            sendPlayerBroadcast("com.cylezo.musictube.broadcast.DATA_YOUTUBE_STOP");
        }
    };

    /**
     * Must run before the other helpers: it sets context, takes defaultValue as the first entry of
     * nation_codes and loads the stored account. The two action bar calls make the home icon act
     * as up.
     */
    protected void initActivity() {
        context = this;
        defaultValue = getResources().getStringArray(R.array.nation_codes)[0];
        accountInfo = PlaybackSettings.getInstance(this).getAccountInfo();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** To the YouTube player and whoever follows its status. */
    protected void sendPlayerBroadcast(String data) {
        MessageReceiver.send(this, "com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING", data);
    }

    /** The player panel's new state, to the YouTube player. */
    protected void sendViewBroadcast(String data) {
        MessageReceiver.send(this, "com.cylezo.musictube.broadcast.ACTION_VIEW_DRAG_MUSIC_TUBE", data);
    }

    protected void onLoadFailed() {
        AppConfig.onlineMode = false;
        ToastUtil.showShort(this, R.string.load_failed);
    }

    protected void setupAfterLoad() {
        accountInfo = PlaybackSettings.getInstance(this).getAccountInfo();
    }

    protected void refreshAfterLoad() {
        supportInvalidateOptionsMenu();
    }

    protected void updateAfterLoad() {
        AppConfig.onlineMode = true;
    }

    protected void finishLoad() {
        // songInfo must be non-null here, since its size is read.
        Logger.info("Song list loaded: " + songInfo.size() + " songs");
    }

    /**
     * Builds one item per nation code, paired by index with nation_names, and checks only the code
     * equal to the stored nation, so names needs at least as many entries as codes. Example: codes
     * a and b with b stored give a unchecked and b checked.
     */
    ArrayList<DialogItem> getNations() {
        String[] names = getResources().getStringArray(R.array.nation_names);
        String[] codes = getResources().getStringArray(R.array.nation_codes);
        String nation = PlaybackSettings.getInstance(this).getNation();
        ArrayList<DialogItem> items = new ArrayList<DialogItem>();
        for (int i = 0; i < codes.length; i++) {
            items.add(new DialogItem(names[i], codes[i]));
            items.get(i).setSelected(codes[i].equals(nation));
        }
        return items;
    }

    /** The songs played, the latest first. */
    ArrayList<DialogItem> getHistoryItems() {
        ArrayList<DialogItem> items = new ArrayList<DialogItem>();
        // Rows are ordered newest first by the played column; an empty table gives an empty list,
        // and the cursor is closed before returning.
        Cursor cursor = HistoryStore.getInstance(this).getReadableDatabase().rawQuery("SELECT title, url FROM history ORDER BY played DESC", null);
        while (cursor.moveToNext())
            items.add(new DialogItem(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return items;
    }

    /**
     * Only the items change; rows already shown keep the checked state they were built with.
     */
    void clearSelection() {
        for (DialogItem item : dialogItems)
            item.setSelected(false);
    }

    /**
     * nation must not be null, since equals is called on it.
     */
    boolean isDefaultNation(String nation) {
        return nation.equals(defaultValue);
    }

    void showNationDialog(View.OnClickListener listener) {
        // Keeping the list in dialogItems lets the click listener find the tapped item by the
        // row's index tag.
        dialogItems = getNations();
        DialogHelper.showListDialog(this, getString(R.string.lf5f7kzhsle2lxrmq8xnr08m5448rkrbp7s1yfi9i), dialogItems, listener);
    }

    /** Playback, in the music player and the YouTube player, stops after the minutes chosen. */
    void showSleepTimer() {
        final ArrayList<DialogItem> items = new ArrayList<DialogItem>();
        for (String minutes : getResources().getStringArray(R.array.sleep_minutes))
            items.add(new DialogItem(getString(R.string.minutes, minutes), minutes));
        DialogHelper.showListDialog(this, getString(R.string.sleep_timer), items, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissList();
                // Removing the old task first keeps a single timer: choosing 30 after 60 replaces
                // the 60-minute stop with one 30 minutes from now.
                sleepHandler.removeCallbacks(sleepTask);
                // The tag is the row index set by DialogHelper.showListDialog and the item's value
                // is minutes, so 15 becomes 15 * 60000 = 900000 ms; the long literal keeps the
                // product in long range.
                sleepHandler.postDelayed(sleepTask, Integer.parseInt(items.get((Integer) view.getTag()).getValue()) * 60000L);
            }
        });
    }

    void openActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    void openActivityWithExtras(Context context, Class<?> activity, Bundle extras) {
        context.startActivity(new Intent(context, activity).putExtras(extras));
    }

    /**
     * Packs the extras for openActivityWithExtras; MusicYDetailActivity reads the title key.
     */
    Bundle createBundle(int type, String title, String id, int page) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("id", id);
        bundle.putInt("page", page);
        return bundle;
    }

    void sendFeedback() {
        // SENDTO with a bare mailto: URI limits the choice to apps that handle email, with no
        // recipient filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nujts6_qvjt8o9rlh5m906mdj2ftqrj398uoodz5h));
        startActivity(Intent.createChooser(intent, null));
    }

    void rateApp() {
        // Points at the market page of this app's own package.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), null));
    }

    void share(String subject, String text) {
        // Plain text lets any sharing app take the subject and text, and the chooser is shown each
        // time rather than a default app.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }

    /** Opens the app of the package, or its market page when it isn't installed. */
    void openApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, which selects the market fallback.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
            intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), null);
        startActivity(intent);
    }

    /** Shows the songs found in the content frame, over the section, until back is pressed. */
    void search(String query) {
        // replace takes the current fragment out of the frame, and addToBackStack lets a pop bring
        // it back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, DetailFragment.search(query), "detail")
                .addToBackStack(null)
                .commit();
    }

    void closeSearchView() {
        // Passing false clears the text without submitting an empty query; setIconified(true) then
        // collapses the view to its icon.
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    /** The titles of the songs found for the text so far. */
    void loadSuggestions(String text) {
        SongRetriever.retrieve(this, text, new RetrieveCallback() {
            @Override
            public void onSuccess(String result) {
                // A fresh cursor per answer; _ID takes the row count before each add, so ids run
                // 0, 1, 2 for three songs.
                MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
                for (Song song : SongParser.parse(result))
                    cursor.addRow(new Object[]{cursor.getCount(), song.getTitle()});
                // The adapter is made once; later answers swap in the new cursor with
                // changeCursor, which also closes the old one.
                if (suggestionAdapter == null)
                    suggestionAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, cursor,
                            new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
                else
                    suggestionAdapter.changeCursor(cursor);
                // Set again on every answer, though after the first one it is the same adapter
                // object.
                searchView.setSuggestionsAdapter(suggestionAdapter);
            }

            // A failed lookup leaves the previous suggestions in place.
            @Override
            public void onError(int status) {
            }
        });
    }

    /** Before the process ends: ads released, both services stopped. */
    void cleanUp() {
        SyncHelper.getInstance(this).release();
        stopService(new Intent(this, PlaybackService.class));
        stopService(new Intent(this, ServiceMusic.class));
    }
}
