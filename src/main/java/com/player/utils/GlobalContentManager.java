package com.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.player.model.ContentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scanned folder list and the folder chosen on the Folders screen. The list is also
 * saved in SharedPreferences, so it outlives the process and the next start skips the scan.
 */
public class GlobalContentManager {

    private static final String PREFS_NAME = "content_items";
    private static final String KEY_CONTENT_ITEMS = "content_item_list";

    private static GlobalContentManager instance;

    private ArrayList<ContentItem> contentItemList;
    private String chosenFolderPath;
    private ContentItem contentItem;

    private GlobalContentManager() {
    }

    public static synchronized GlobalContentManager getInstance() {
        if (instance == null) {
            instance = new GlobalContentManager();
        }
        return instance;
    }

    /**
     * Null until a list was set, in this process or a previous one; callers scan storage then.
     */
    public synchronized ArrayList<ContentItem> getContentItemList(Context context) {
        if (contentItemList == null) {
            String json = prefs(context).getString(KEY_CONTENT_ITEMS, null);
            if (json != null) {
                contentItemList = fromJson(json);
            }
        }
        return contentItemList;
    }

    public synchronized void setContentItemList(Context context, List<ContentItem> list) {
        this.contentItemList = new ArrayList<>(list);
        prefs(context).edit().putString(KEY_CONTENT_ITEMS, toJson(list)).commit();
    }

    /** The chosen folder's path; DirectoryVideos matches file paths against it. */
    public String getChosenFolderPath() {
        return chosenFolderPath;
    }

    public void setChosenFolderPath(String chosenFolderPath) {
        this.chosenFolderPath = chosenFolderPath;
    }

    public ContentItem getContentItem() {
        return contentItem;
    }

    public void setContentItem(ContentItem contentItem) {
        this.contentItem = contentItem;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String toJson(List<ContentItem> list) {
        JSONArray array = new JSONArray();
        try {
            for (ContentItem item : list) {
                JSONObject object = new JSONObject();
                object.put("folderName", item.getFolderName());
                object.put("folderPath", item.getFolderPath());
                object.put("count", item.getCount());
                object.put("photosUrlList", new JSONArray(item.getVideoPaths()));
                array.put(object);
            }
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, neither of which occurs here
            Log.e("GlobalContentManager", "toJson", e);
        }
        return array.toString();
    }

    /**
     * Returns null when the saved text cannot be read, so the caller scans again.
     */
    private static ArrayList<ContentItem> fromJson(String json) {
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<ContentItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ContentItem item = new ContentItem();
                item.setFolderName(object.optString("folderName", null));
                item.setFolderPath(object.optString("folderPath", null));
                item.setCount(object.getInt("count"));
                JSONArray paths = object.getJSONArray("photosUrlList");
                ArrayList<String> videoPaths = new ArrayList<>();
                for (int j = 0; j < paths.length(); j++) {
                    videoPaths.add(paths.getString(j));
                }
                item.setVideoPaths(videoPaths);
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            Log.e("GlobalContentManager", "fromJson", e);
            return null;
        }
    }
}
