/*
 * Reads and writes the app's playback and nation settings in the default shared preferences.
 * getInstance stores the application context in a static field. Every call of every instance goes
 * through preferences(), which looks the store up afresh, so edits made elsewhere are seen at
 * once. The song list is kept as the server's JSON text, and getAccountInfo reads its account
 * object back out of it. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package com.cylezo.musictube.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylezo.musictube.model.AccountInfo;
import com.cylezo.musictube.model.DialogItem;
import com.cylezo.musictube.playback.PlaybackService;
import com.cylezo.musictube.util.PlayMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored settings: the app's default preferences, which SettingsActivity edits too. Every
 * instance reads and writes the same store, through the context last given to getInstance.
 */
public class PlaybackSettings {

    /**
     * The shared instance: public, and made on the first getInstance call.
     */
    public static PlaybackSettings instance;
    private static Context context;

    public PlaybackSettings() {
    }

    public static PlaybackSettings getInstance(Context context) {
        // Set on every call, before the instance check, so the context given last is the one all
        // instances use.
        PlaybackSettings.context = context.getApplicationContext();
        if (instance == null)
            instance = new PlaybackSettings();
        return instance;
    }

    /** Before any getInstance, as when the music service made the settings, through the service. */
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : PlaybackService.instance);
    }

    public boolean isAutoCachePlaying() {
        return preferences().getBoolean("auto_cache", false);
    }

    /** SHUFFLE, or 0 to play in order. */
    public int getPlayMode() {
        return preferences().getBoolean("shuffle", false) ? PlayMode.SHUFFLE : 0;
    }

    /** REPEAT_ONE, REPEAT_ALL, or 0 for no repeat. */
    public int getRepeatMode() {
        // The repeat setting is stored as a string and parsed here, so a stored value that is not
        // an integer throws NumberFormatException. With nothing stored, the default of "0" gives
        // no repeat.
        return Integer.parseInt(preferences().getString("repeat", "0"));
    }

    public void setSongList(String songList) {
        preferences().edit().putString("song_list", songList).apply();
    }

    public String getSongList() {
        // The default is an empty JSON object, so getAccountInfo finds no account and returns
        // empty strings.
        return preferences().getString("song_list", "{}");
    }

    /** The account sent with the stored start list; empty strings until a list has loaded. */
    public AccountInfo getAccountInfo() {
        JSONObject account;
        try {
            // optJSONObject gives null when there is no account key or its value is not an object.
            // Text that is not JSON throws, and the catch treats it the same way.
            account = new JSONObject(getSongList()).optJSONObject("account");
        } catch (JSONException e) {
            account = null;
        }
        if (account == null)
            account = new JSONObject();
        return new AccountInfo(account.optString("name"), account.optString("exitTitle"),
                account.optString("exitText"), account.optString("sharePackage"));
    }

    public AccountInfo getUserInfo() {
        // Returns exactly what getAccountInfo returns.
        return getAccountInfo();
    }

    /** The nation used when none was chosen. */
    public void setDefaultValue(String defaultValue) {
        preferences().edit().putString("default_nation", defaultValue).apply();
    }

    public void setNation(DialogItem nation) {
        // The item's value is stored, not its label.
        preferences().edit().putString("nation", nation.getValue()).apply();
    }

    /** The chosen nation, else the default one. */
    public String getNation() {
        // default_nation is only the fallback. When neither key is set the result is the empty
        // string.
        return preferences().getString("nation", preferences().getString("default_nation", ""));
    }

    public void setDefaultNation(boolean defaultNation) {
        preferences().edit().putBoolean("default_nation_chosen", defaultNation).apply();
    }

    public void setNationChanged(boolean changed) {
        preferences().edit().putBoolean("nation_changed", changed).apply();
    }

    public void setHistoryChanged(boolean changed) {
        preferences().edit().putBoolean("history_changed", changed).apply();
    }

    public void setHistoryItem(DialogItem item) {
        preferences().edit().putString("history_item", item.getValue()).apply();
    }
}
