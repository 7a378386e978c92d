package com.player.model;

import android.graphics.Bitmap;

/**
 * A video row: from the media store, a folder scan or the favourites table. time is the
 * formatted duration (or a saved position in the medias table), not a number.
 */
public class MediaFile {

    private long id;
    private String name;
    private String path;
    private String time;
    // set by ImageLoader once loaded, so the player can reuse it as a background
    private Bitmap thumbnail;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
