package com.player.model;

import java.util.ArrayList;

/**
 * A folder holding videos: its name (last path segment), its path, and the paths of its videos.
 * count is kept by the callers equal to the size of videoPaths.
 */
public class ContentItem {

    private String folderName;
    private String folderPath;
    private int count;
    private ArrayList<String> videoPaths;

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

    public ArrayList<String> getVideoPaths() {
        return videoPaths;
    }

    public void setVideoPaths(ArrayList<String> videoPaths) {
        this.videoPaths = videoPaths;
    }
}
