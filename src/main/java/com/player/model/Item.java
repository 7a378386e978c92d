/*
 * Holds one audio track: the constructor fills the id, title, artist, album and duration, while
 * path and time stay null until their setters are called.
 */
package com.player.model;

/**
 * An audio track of the media store. duration is in milliseconds; time is its formatted form
 * shown in the list.
 */
public class Item {

    private long id;
    private String title;
    private String artist;
    private String album;
    private String path;
    private long duration;
    private String time;

    public Item(long id, String title, String artist, String album, long duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * MusicService.playSong loads this path into its MediaPlayer and shows getTitle in
     * AudioPlayer. A path that cannot be loaded leaves the service Stopped, with the buttons
     * enabled again.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
