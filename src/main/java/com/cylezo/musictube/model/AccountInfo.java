/*
 * Holds the four account strings read from the server's start list, fixed at construction.
 * PlaybackSettings.getAccountInfo builds it with optString, which is where the empty-string
 * defaults come from.
 */
package com.cylezo.musictube.model;

/**
 * The account part of the server's start answer. Every getter returns an empty string, never null,
 * until a list has loaded.
 */
public class AccountInfo {

    private final String name;
    private final String exitTitle;
    private final String exitText;
    private final String sharePackage;

    public AccountInfo(String name, String exitTitle, String exitText, String sharePackage) {
        this.name = name;
        this.exitTitle = exitTitle;
        this.exitText = exitText;
        this.sharePackage = sharePackage;
    }

    public String getName() {
        return name;
    }

    public String getExitTitle() {
        return exitTitle;
    }

    public String getExitText() {
        return exitText;
    }

    public String getSharePackage() {
        return sharePackage;
    }
}
