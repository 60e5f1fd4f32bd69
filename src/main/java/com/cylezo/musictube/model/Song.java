/*
 * Holds one song's fields. The no-argument constructor leaves every string empty and state,
 * mediaType and localId at 0. The five-string constructor fills the server's fields. The device
 * constructor also sets localId, localPath, media type 1 and state 1. copy makes a separate Song
 * with every field carried over, so changing the copy's state or url does not touch the original.
 */
package com.cylezo.musictube.model;

/**
 * A song of the server's lists or of the device. The url is the stream to play; for a song of the
 * device (media type 1) it is the file path. State 1 means the url is known to play, 0 that it is
 * to be looked up again, 2 that it failed to load.
 */
public class Song {

    private String title = "";
    private String artist = "";
    private String videoId = "";
    private String url = "";
    private String thumbnailUrl = "";
    private String albumId = "";
    private String coverUrl = "";
    /**
     * 1 for a song built by the device constructor, 0 for every other constructor.
     */
    private int mediaType;
    private int state;
    private long localId;
    /**
     * Holds the file path for device songs, and is set by PlaylistTask after a stream is saved to
     * a file.
     */
    private String localPath = "";
    private int position;
    private String timestamp = "";

    public Song() {
    }

    public Song(String title, String artist, String videoId, String url, String thumbnailUrl) {
        this.title = title;
        this.artist = artist;
        this.videoId = videoId;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    /** A song of the device: played from its file, so its url is known to play. */
    public Song(long localId, String title, String artist, String path) {
        // The path serves as both url and localPath, and the server-only fields stay empty.
        this(title, artist, "", path, "");
        this.localId = localId;
        this.localPath = path;
        this.mediaType = 1;
        this.state = 1;
    }

    public Song copy() {
        // Starts from the five-field constructor and then copies the rest by hand, so a field
        // added to Song must be added here too.
        Song song = new Song(title, artist, videoId, url, thumbnailUrl);
        song.albumId = albumId;
        song.coverUrl = coverUrl;
        song.mediaType = mediaType;
        song.state = state;
        song.localId = localId;
        song.localPath = localPath;
        song.position = position;
        song.timestamp = timestamp;
        return song;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLocalId() {
        return localId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // For example, a title A and an artist B give "A - B".
        return title + " - " + artist;
    }
}
