/*
 * Finds folders on device storage that hold MP4 or MKV files and lists them, one row per folder.
 * On creation the folder list comes from GlobalContentManager's cache when present. Otherwise
 * LoadDataTask shows a blocking progress dialog and walks storage on a worker thread through
 * getContentItemList, getFiles and the recursive searchVideoFolders. populateContent then caches
 * the result and sets the adapter. Tapping a row stores that folder's path and item in
 * GlobalContentManager and asks MainActivity to switch to the video directory view. Found folders
 * collect in contentItemList; the scan only appends to it and skips duplicates by folder path.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.activity.MainActivity;
import com.player.adapters.DirectoryAdapter;
import com.player.model.ContentItem;
import com.player.model.Item;
import com.player.model.MediaFile;
import com.player.utils.GlobalContentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDirectory extends Fragment {
    Activity mContext;

    public static File root;
    public static ArrayList<File> fileList = new ArrayList<File>();
    public static MediaFile mediaFile;
    public static ListView directoryList;
    public static DirectoryAdapter directoryAdapter;
    public static Item item;
    /**
     * Label passed to every DirectoryAdapter built here.
     */
    public static String sdCardName = "Storage";
    /**
     * Upper case because file names are upper-cased before the suffix test, making the match
     * case-insensitive; e.g. clip.mkv matches MKV.
     */
    public static final String videoExtensions[] = new String[]{"MP4","MKV"};
    int direction = 0;
    public List<String> searchFolder = new ArrayList<String>();

    private ProgressDialog mProgressDialog;
    private LoadDataTask mLoadTask;
    /**
     * List the adapter shows; row positions in the click listener index into it.
     */
    ArrayList<ContentItem> mItemFinalList;

    private ContentItem contentItem;
    private ArrayList<String> videoPaths;
    private ArrayList<ContentItem> contentItemList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        getActivity().setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        View view = inflater.inflate(R.layout.activity_fragment_directory, container, false);
        // Sets the directory flag in MainActivity's statics and sets fragment to 3.
        MainActivity.isFromDirectory = true;

        MainActivity.fragment = 3;
        mediaFile = new MediaFile();
        item = new Item(direction, null, null, null, direction);
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        directoryList = (ListView) view.findViewById(R.id.directoryList);

        // A cached list skips the scan and the dialog; populateContent fills the cache after the
        // first non-empty scan.
        if(GlobalContentManager.getInstance().getContentItemList(getActivity()) == null){
            startLoadTask();
        }else{
            mItemFinalList = GlobalContentManager.getInstance().getContentItemList(getActivity());
            populateContent();
        }

        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map straight into mItemFinalList because the adapter was built from
                // that list; when no folders are found no adapter is set, so no row can be tapped.
                Log.d("TEST","onItemClick-->"+ mItemFinalList.get(position).getFolderName()+" position-->"+position);
                GlobalContentManager.getInstance().setChosenFolderPath(mItemFinalList.get(position).getFolderPath());
                GlobalContentManager.getInstance().setContentItem(mItemFinalList.get(position));
                ((MainActivity)getActivity()).switchVideoDirectory();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // A scan still running then leaves no dialog up, and its onPostExecute, which checks
        // mContext, no longer touches the activity that is going.
        mContext = null;
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }


    /**
     * Start a background task to load data
     */
    public void startLoadTask() {
        // Cancels any earlier scan so only one task is held in mLoadTask.
        if(mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mLoadTask = new LoadDataTask();
        mLoadTask.execute();

    }

    /**
     * A null or empty result leaves both the cache and the list untouched, so the next
     * onCreateView scans again.
     */
    private void populateContent(){
        if(mItemFinalList != null && mItemFinalList.size() > 0){
            GlobalContentManager.getInstance().setContentItemList(getActivity(),mItemFinalList);
            directoryAdapter = new DirectoryAdapter(mContext,mItemFinalList,sdCardName);
            directoryList.setAdapter(directoryAdapter);
        }
    }

    /**
     * Reloads mItemFinalList from the cache and builds a new static directoryAdapter over it with
     * the given context.
     */
    public void refreshContent(Context mContext){
        mItemFinalList = GlobalContentManager.getInstance().getContentItemList(mContext);
        directoryAdapter = new DirectoryAdapter(mContext,mItemFinalList,sdCardName);
    }

    /**
     * Returns the cached folder list, scanning storage first when it is empty.
     */
    public ArrayList<ContentItem> getContentItemList() {
        if(contentItemList != null && contentItemList.size() > 0){
            return contentItemList;
        }else {
            Log.d("TEST", "getContentItemList->");
            // Emptied first because searchVideoFolders only appends to contentItemList.
            clearContents();
            // The scan runs on the calling thread and fills contentItemList before returning, so
            // when called from LoadDataTask it runs off the UI thread.
            startSearchingVideos();
            return contentItemList;
        }
    }

    public void clearContents(){
        if(contentItemList != null){
            contentItemList.clear();
        }
    }

    public ArrayList<String> getAllVideoPaths(){
        // Flattens every folder's video paths into one list, scanning first if nothing is cached;
        // returns null, not an empty list, when no folder was found.
        ArrayList<String> allVideoPaths = null;
        ArrayList<ContentItem> cachedItemList = getContentItemList();
        if(cachedItemList != null && cachedItemList.size() > 0){
            allVideoPaths = new ArrayList<>();
            for (ContentItem item: cachedItemList) {
                allVideoPaths.addAll(item.getVideoPaths());
            }
        }
        return allVideoPaths;
    }

    /**
     * Each call builds one ContentItem and one path list for its directory. Folder name and path
     * come from the parent of the first matching file, so a directory with no videos keeps an
     * empty name and is never added. Example: /storage/emulated/0/Movies holding a.mp4 and b.MKV
     * gives an item named Movies with count 2.
     */
    private synchronized void searchVideoFolders(File directory) {
        // Check if folder contains any video file
        File[] files = directory.listFiles();
        if (null == files)
            return;

        ContentItem contentItem = new ContentItem();
        ArrayList<String> videoPaths = new ArrayList<>();


        String preFoldername = null;
        for (int i = 0; i < files.length; i++) {
            String filePath = files[i].getAbsolutePath().toUpperCase();
            // The path is upper-cased, so these skips ignore case; any path containing an
            // Android/data/ segment or .thumbnails is passed over.
            if(filePath.contains("Android/data/".toUpperCase()) || filePath.contains(".thumbnails".toUpperCase())){
                continue;
            }
            // preFoldername holds the first subdirectory name met. After that, each non-directory
            // entry with a different name stores the item if it already has paths.
            if(TextUtils.isEmpty(preFoldername) && files[i].isDirectory()){
                preFoldername = files[i].getName();
            }else if(!TextUtils.isEmpty(preFoldername) && !preFoldername.equals(files[i].getName()) && !files[i].isDirectory()){
                if(videoPaths != null && videoPaths.size() > 0) {
                    contentItem.setVideoPaths(videoPaths);
                    contentItem.setCount(videoPaths.size());
                    if (contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem)) {
                        contentItemList.add(contentItem);
                    }
                }
            }
            // Before descending, the current item is stored with the files found so far. It keeps
            // its own list, so files after this subdirectory still count for this folder.
            if (files[i].isDirectory()) {
                contentItem.setVideoPaths(videoPaths);
                contentItem.setCount(videoPaths.size());
                if (contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem)) {
                    contentItemList.add(contentItem);
                }
                // Recursion is depth first and synchronized is reentrant, so the nested call does
                // not block. That call builds its own item, and isItemAdded keeps a folder from
                // being added twice.
                searchVideoFolders(files[i]);
            } else {
                for (String extension : videoExtensions) {
                    if (files[i].getName().toUpperCase().endsWith("." + extension)) {
                        if (TextUtils.isEmpty(contentItem.getFolderName())
                                && !TextUtils.isEmpty(files[i].getParent())) {
                            contentItem.setFolderPath(files[i].getParent());
                            // Takes the text after the last slash of the parent path, e.g.
                            // /sdcard/Download gives Download.
                            contentItem.setFolderName(contentItem.getFolderPath().substring(
                                    contentItem.getFolderPath().lastIndexOf("/") + 1, contentItem.getFolderPath().length()));

                        }
                        videoPaths.add(files[i].getAbsolutePath());
                    }
                }

            }
        }

        // Final flush for a directory whose matches came after its last subdirectory, or that has
        // no subdirectories.
        // An item stored before a subdirectory gets the count of the files found after it too.
        contentItem.setCount(videoPaths.size());
        if(contentItem != null && !TextUtils.isEmpty(contentItem.getFolderName()) && !isItemAdded(contentItem)){
            if(videoPaths != null && videoPaths.size() > 0){
                contentItem.setVideoPaths(videoPaths);
                contentItem.setCount(videoPaths.size());
                contentItemList.add(contentItem);
            }
        }
    }

    /**
     * Matches by exact folder-path string, checking each stored item in turn; an item with an
     * empty path never counts as already added.
     */
    private synchronized boolean isItemAdded(ContentItem contentItem){
        boolean isItemExsits = false;
        if(contentItemList != null && contentItemList.size() > 0){
            for (ContentItem tempItem: contentItemList) {
                if(!TextUtils.isEmpty(contentItem.getFolderPath()) && !TextUtils.isEmpty(tempItem.getFolderPath())
                        && tempItem.getFolderPath().equals(contentItem.getFolderPath())){
                    isItemExsits = true;
                    break;
                }
            }
        }
        return isItemExsits;
    }





    public void startSearchingVideos() {
        Log.d("TEST", "startSearchingVideos->");
        getFiles();
    }


    private String getInternalDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private String getSDcardDirectoryPath() {
        // Reads the SECONDARY_STORAGE environment variable; null when it is not set.
        return System.getenv("SECONDARY_STORAGE");
    }

    private void getFiles() {
        try {
            String internalPath = getInternalDirectoryPath();
            String sdCardPath = getSDcardDirectoryPath();
            File sdCardDir = null;
            if(!TextUtils.isEmpty(sdCardPath)) {
                // A value containing a colon is treated as several paths, and /storage is scanned
                // in its place; a single path is scanned as given.
                if(!sdCardPath.contains(":")){
                    sdCardDir = new File(sdCardPath);
                    searchVideoFolders(sdCardDir);
                }else if(sdCardPath.contains(":")){
                    sdCardDir = new File("/storage");
                    searchVideoFolders(sdCardDir);
                }
            }
            // Internal storage is scanned after the SD card, so when both yield the same folder
            // path string the SD card's item is the one kept.
            if (!TextUtils.isEmpty(internalPath)) {
                File dir = new File(internalPath);
                if (dir.exists()) {
                    searchVideoFolders(dir);
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole scan; folders already appended stay in contentItemList.
            e.printStackTrace();
            Log.d("TEST", "getFiles err->" + e.getMessage());
        }
    }

    /**
     * Runs the scan off the UI thread behind a dialog the user cannot dismiss.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading Videos...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Also fills contentItemList, which later calls to getContentItemList return
                // without scanning.
                mItemFinalList = getContentItemList();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // When the view is gone the result is not shown, though mItemFinalList still holds it.
            if(mContext != null) {
                super.onPostExecute(success);

                // Dismissed before populating so the dialog goes away even when no folders were
                // found.
                mProgressDialog.dismiss();
                populateContent();
            }
        }

    }

}
