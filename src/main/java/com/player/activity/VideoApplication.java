/*
 * Sets up the app process and finds video folders on device storage. On creation it stores the
 * application context in a static field, builds the store link from the package name, and starts
 * purchase setup unless ads were removed. getContentItemList scans the secondary and then the
 * primary storage root on first use, through getFiles and the recursive searchVideoFolders. The
 * scan fills contentItemList with one ContentItem per folder holding MP4 or MKV files, with
 * duplicates dropped by folder path. LoadDataTask runs that lookup off the main thread and hands a
 * non-empty result to GlobalContentManager.
 */
package com.player.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.player.model.ContentItem;
import com.player.utils.GlobalContentManager;
import com.player.utils.InAppPurchaseManager;
import com.player.utils.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;

public class VideoApplication extends MultiDexApplication {
    private static boolean activityVisible = false;
    private static boolean isKitkatAndAboveVersion;
    private static String mAppUrl;
    /**
     * Set in onCreate and read by getAppContext and LoadDataTask; it stays null until the
     * application has been created.
     */
    private static Context mContext;
    /**
     * Upper-case extensions are matched against upper-cased file names with a leading dot, so
     * a.mp4 and a.MP4 both count.
     */
    public static final String[] videoExtensions = {"MP4", "MKV"};
    public static boolean isTablet = false;
    public static final String PLAYSTORE_URL = "http://play.google.com/store/apps/details?id=";
    private ContentItem contentItem;
    ArrayList<ContentItem> mItemFinalList;
    private LoadDataTask mLoadTask;
    public static String mDefSystemLanguage;
    private ArrayList<ContentItem> contentItemList = new ArrayList<>();
    private ArrayList<String> videoPaths = null;

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());
        // Appends the package name to PLAYSTORE_URL, so getAppUrl returns null until onCreate has
        // run; mContext must be set on the line above first.
        mAppUrl = PLAYSTORE_URL + mContext.getPackageName();
        checkPurchases();
    }

    private void checkPurchases() {
        // Purchase setup starts only when SettingsPreferences.isRemoveAds reports false.
        if (!SettingsPreferences.isRemoveAds(mContext)) {
            InAppPurchaseManager.getInstance().initiate(mContext);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes from the secondary dex files are
        // loadable by the time onCreate runs.
        MultiDex.install(this);
    }

    private String getInternalDirectoryPath() {
        // Despite the method name, this returns the primary external storage root, which getFiles
        // scans after the secondary one.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private String getSDcardDirectoryPath() {
        // System.getenv gives null when SECONDARY_STORAGE is unset; getFiles treats null and empty
        // alike through TextUtils.isEmpty.
        return System.getenv("SECONDARY_STORAGE");
    }

    public void startSearchingVideos() {
        Log.d("TEST", "startSearchingVideos->");
        // Runs on the calling thread and adds to contentItemList without clearing it first.
        getFiles();
    }

    public ArrayList<ContentItem> getContentItemList() {
        // The scan runs only while the list is empty, so a device with no videos is rescanned on
        // every call; once the list is filled, later folder changes are not picked up here.
        if (this.contentItemList != null && this.contentItemList.size() > 0) {
            return this.contentItemList;
        }
        startSearchingVideos();
        return this.contentItemList;
    }

    /**
     * Wraps getContentItemList so the list is fetched off the main thread, then handed to
     * GlobalContentManager in onPostExecute on the main thread.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        public LoadDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // mItemFinalList becomes contentItemList itself, not a copy, so later scans also
                // change what it holds.
                VideoApplication.this.mItemFinalList = VideoApplication.this.getContentItemList();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Populating is skipped when no application context has been stored, since
            // GlobalContentManager is given mContext.
            if (VideoApplication.mContext != null) {
                super.onPostExecute(result);
                VideoApplication.this.populateContent();
            }
        }
    }

    private void startLoadTask() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest
        // task populates content.
        if (this.mLoadTask != null) {
            this.mLoadTask.cancel(true);
            this.mLoadTask = null;
        }
        this.mLoadTask = new LoadDataTask();
        this.mLoadTask.execute();
    }

    private void populateContent() {
        // A null or empty result leaves GlobalContentManager unchanged rather than clearing it.
        if (this.mItemFinalList != null && this.mItemFinalList.size() > 0) {
            GlobalContentManager.getInstance().setContentItemList(mContext, this.mItemFinalList);
        }
    }

    private void getFiles() {
        try {
            String interalDirectory = getInternalDirectoryPath();
            String sdStorage = getSDcardDirectoryPath();
            // A non-empty value without ':' is taken as one storage root and scanned directly; a
            // null or empty value skips the secondary scan.
            if (!TextUtils.isEmpty(sdStorage) && !sdStorage.contains(":")) {
                searchVideoFolders(new File(sdStorage));
            } else if (!TextUtils.isEmpty(sdStorage) && sdStorage.contains(":")) {
                // Multiple secondary storages listed; scan the common storage root instead
                searchVideoFolders(new File("/storage"));
            }
            // Folders reached by both scans are listed once only when their path strings match,
            // since isItemAdded compares paths.
            if (!TextUtils.isEmpty(interalDirectory)) {
                File internalRoot = new File(interalDirectory);
                if (internalRoot.exists()) {
                    searchVideoFolders(internalRoot);
                }
            }
        } catch (Exception ex) {
            // An exception stops the remaining scans, including the primary one if it is thrown
            // during the secondary scan; items already added stay in the list.
            ex.printStackTrace();
            Log.d("TEST", "getFiles err->" + ex.getMessage());
        }
    }

    /**
     * Walks root recursively and collects one ContentItem per folder holding MP4 or MKV files.
     * Each call keeps its own item and list, so a folder's files listed after a subfolder still
     * count for that folder.
     */
    private synchronized void searchVideoFolders(File root) {
        // listFiles returns null for unreadable paths or non-directories, which ends this call
        // without adding anything.
        File[] allfiles = root.listFiles();
        if (allfiles != null) {
            ContentItem contentItem = new ContentItem();
            ArrayList<String> videoPaths = new ArrayList<>();
            String folderName = null;
            for (int i = 0; i < allfiles.length; i++) {
                String filePath = allfiles[i].getAbsolutePath().toUpperCase();
                // Entries whose upper-cased path contains ANDROID/DATA/ or .THUMBNAILS are
                // skipped. The Android/data folder's own path has no trailing slash, so it is
                // still entered, but every entry inside it matches and is skipped.
                String ROOT_DATA_FOLDER_PATH = "Android/data/".toUpperCase();
                String ROOT_DATA_THUMBNAIL_FOLDER_PATH = ".thumbnails".toUpperCase();
                if (!filePath.contains(ROOT_DATA_FOLDER_PATH) && !filePath.contains(ROOT_DATA_THUMBNAIL_FOLDER_PATH)) {
                    // folderName is set only to the first subfolder name seen here; it is never a
                    // video folder's name and only gates the branch below.
                    if (TextUtils.isEmpty(folderName) && allfiles[i].isDirectory()) {
                        folderName = allfiles[i].getName();
                    } else if (!TextUtils.isEmpty(folderName) && !folderName.equals(allfiles[i].getName()) && !allfiles[i].isDirectory() && videoPaths != null && videoPaths.size() > 0) {
                        // Reached for a file once videos have been found and a subfolder seen;
                        // together with isItemAdded this only stores the item early, and a repeat
                        // store for the same folder is dropped as a duplicate.
                        contentItem.setVideoPaths(videoPaths);
                        contentItem.setCount(videoPaths.size());
                        if (contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem)) {
                            this.contentItemList.add(contentItem);
                        }
                    }
                    // Example with entries a.mp4, Sub and b.mkv in /sdcard/Movies (listFiles gives
                    // no fixed order): a.mp4 names the item Movies with one path; Sub stores it
                    // with count 1 before recursing; b.mkv is appended to the same videoPaths; the
                    // final check finds Movies already listed.
                    if (allfiles[i].isDirectory()) {
                        contentItem.setVideoPaths(videoPaths);
                        contentItem.setCount(videoPaths.size());
                        if (contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem)) {
                            this.contentItemList.add(contentItem);
                        }
                        // Recursion happens after the current item is stored, so a parent folder
                        // with videos already found comes before its subfolders in
                        // contentItemList.
                        searchVideoFolders(allfiles[i]);
                    } else {
                        for (String extension : videoExtensions) {
                            if (allfiles[i].getName().toUpperCase().endsWith("." + extension)) {
                                // The item takes its path and name from the first matching file's
                                // parent; later matches in the same folder only add paths.
                                if (TextUtils.isEmpty(contentItem.getFolderName()) && !TextUtils.isEmpty(allfiles[i].getParent())) {
                                    contentItem.setFolderPath(allfiles[i].getParent());
                                    // The name is the text after the last '/', e.g.
                                    // /storage/emulated/0/Movies gives Movies; a file directly
                                    // under / has parent /, which gives an empty name, so that
                                    // item is never stored.
                                    contentItem.setFolderName(contentItem.getFolderPath().substring(contentItem.getFolderPath().lastIndexOf("/") + 1, contentItem.getFolderPath().length()));
                                }
                                videoPaths.add(allfiles[i].getAbsolutePath());
                            }
                        }
                    }
                }
            }
            // After the loop, the item is stored only if it is named, not yet listed, and holds at
            // least one file. An item stored before a subfolder gets the count of the files found
            // after it too.
            contentItem.setCount(videoPaths.size());
            if (contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem) && videoPaths != null && videoPaths.size() > 0) {
                contentItem.setVideoPaths(videoPaths);
                contentItem.setCount(videoPaths.size());
                this.contentItemList.add(contentItem);
            }
        }
    }

    private synchronized boolean isItemAdded(ContentItem contentItem) {
        // Linear search by folder path, one pass over the list per check; an item with an empty
        // path never counts as a duplicate.
        if (this.contentItemList != null && this.contentItemList.size() > 0) {
            for (ContentItem listItem : this.contentItemList) {
                if (!TextUtils.isEmpty(contentItem.getFolderPath()) && !TextUtils.isEmpty(listItem.getFolderPath()) && listItem.getFolderPath().equals(contentItem.getFolderPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isKitkatAndAboveVersion() {
        return isKitkatAndAboveVersion;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cleanUp();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cleanUp();
    }

    private void cleanUp() {
    }

    public static String getAppUrl() {
        return mAppUrl;
    }

    private static void setContext(Context applicationContext) {
        mContext = applicationContext;
    }

    public static Context getAppContext() {
        return mContext;
    }
}
