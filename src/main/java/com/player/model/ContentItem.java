package com.player.model;

import java.util.ArrayList;

/**
 * A folder holding videos: its name (last path segment), its path, and the paths of its videos.
 * count is kept by the callers equal to the size of photosUrlList.
 */
public class ContentItem {

    private String folderName;
    private String folderPath;
    private int count;
    // named "photos" but holds the folder's video file paths
    private ArrayList<String> photosUrlList;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<String> getPhotosUrlList() {
        return photosUrlList;
    }

    public void setPhotosUrlList(ArrayList<String> photosUrlList) {
        this.photosUrlList = photosUrlList;
    }
}
