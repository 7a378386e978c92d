/*
 * Lists every video MediaStore reports on external storage, sorted by name, and lets the user play
 * or delete them. onCreateView keeps the host activity in a static field, flags MainActivity as
 * showing a video list, finds the views and starts Task, and startLoadTask runs the same load
 * again when called. Task builds a new list in the background through getSdCardVideos and sorts
 * it. On the main thread it then sets a new VideoAdapter and the click and long-click listeners. A
 * tap opens VideoPlayer on the path, and a long press records the row and asks before deleting the
 * file. The list, adapter, views and context are static and shared by every instance.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.activity.MainActivity;
import com.player.adapters.VideoAdapter;
import com.player.mediaplayer.VideoPlayer;
import com.player.model.MediaFile;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentVideos extends Fragment {


    /**
     * Each load fills a new list here, so the list the adapter on screen was built on is never
     * changed from the background thread.
     */
    public static List<MediaFile> mediaFiles = new ArrayList<>();
    public static ListView videolist;
    public static VideoAdapter videoAdapter;
    public static  Cursor videocursor;
    public static int video_column_index;
    public static Activity context;
    /**
     * Row count of the last MediaStore query, set before any row is read.
     */
    public static int count;
    /**
     * Every lifecycle override below sets this to false, onAttach included. In this class only the
     * initializer sets it to true.
     */
    public static boolean running = true;
    /**
     * The row and path of the last long-pressed item are kept here because the delete dialog's OK
     * handler runs later and reads these fields.
     */
    int positionOfDeletingFile;
    String selectedFilePath;
    TextView tvVideoFileNotFound;
    private ProgressBar progressBarLoading;
    /**
     * Starts VideoPlayer with the row's path, the list tag "video" and the row index as extras.
     * Any exception, such as a stale position, is printed and the tap is ignored.
     */
    private AdapterView.OnItemClickListener videoListListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            try {
                System.gc();
                String filename = mediaFiles.get(position).getPath();
                Intent intent = new Intent(context, VideoPlayer.class);
                intent.putExtra("videoFileName", filename);
                intent.putExtra("isVideoList", "video");
                intent.putExtra("position", position);
                videolist.setSelection(position);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private AdapterView.OnItemLongClickListener videoListLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The path and position are stored before the dialog opens so that confirming deletes
            // exactly the row that was pressed.
            String filename = mediaFiles.get(position).getPath();
            positionOfDeletingFile = position;
            selectedFilePath = filename;
            showVideoDeleteDialog();
            // Returning true consumes the long press, so no item click follows on release.
            return true;
        }
    };


   /**
    * Starts a fresh load on demand. It relies on the static context and views, so onCreateView
    * must have run first. Otherwise the query and the view setup hit null fields, and those
    * exceptions are only printed.
    */
   public void startLoadTask()
   {

       Log.d("TEST","FV startLoadTask");
       new Task().execute("");
   }

    /**
     * The static context is set first because Task, the listeners and the dialog use it. If
     * inflation or a view lookup throws, the error is printed and null is returned, so the
     * fragment has no view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            context = getActivity();
            // Lets the system choose the orientation again, replacing the portrait request the
            // help screen makes.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MainActivity.isVideoFromVideosList = true;
            MainActivity.isFromDirectory = false;
            view = inflater.inflate(R.layout.activity_fragment_videos, container, false);
            progressBarLoading = (ProgressBar) view.findViewById(R.id.progressBar1);
            videolist = (ListView) view.findViewById(R.id.videoList);
            tvVideoFileNotFound=(TextView)view.findViewById(R.id.tvVideoNoFileFound);

            // onPostExecute runs on the main thread, so the result cannot be applied until this
            // method has returned the view.
            Task task = new Task();
            task.execute("");
        } catch (Exception ex) {
            ex.printStackTrace();
            view = null;
        }
        return view;
    }

    @Override
    public void onResume() {
        Log.e("lifeCycle", "on resume");

        super.onResume();

    }

    /**
     * Each lifecycle override from here to onAttach logs, clears running and then hands on to the
     * superclass.
     */
    @Override
    public void onPause() {

        running = false;

        Log.e("lifeCycle", "on pause:" + running);
        super.onPause();
    }

    @Override
    public void onStop() {

        running = false;

        Log.e("lifeCycle", "on stop:" + running);
        super.onStop();
    }

    @Override
    public void onDestroy() {

        running = false;

        Log.e("lifeCycle", "on Destroy:" + running);
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        running = false;

        Log.e("lifeCycle", "on deAttach:" + running);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        running = false;

        Log.e("lifeCycle", "on destroyView:" + running);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity context) {

        // running is cleared even on attach, so it is already false when onCreateView runs.
        running = false;

        Log.e("lifeCycle", "on Attach:" + running);
        super.onAttach(context);

    }

    /**
     * Appends to mediaFiles without clearing it; the caller starts a new list first. A row with no
     * DURATION gets 0 ms.
     */
    public List<MediaFile> getSdCardVideos() {
        System.gc();
        // Any exception, a null cursor among them, is caught below. The method then returns null
        // but keeps the rows it already appended to mediaFiles.
        try {
            String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION};
            // managedQuery hands the cursor's lifecycle to the activity, which is why it is not
            // closed here.
            videocursor = context.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

            Log.e("playerBackgroud", "in doInBackground get sd card videos");

            Log.e("playerBackgroud", "in doInBackground get sd card videos");
            count = videocursor.getCount();
            // An empty result skips the loop, so Task receives an empty list and the not-found
            // text is shown.
            if (videocursor.getCount() > 0) {
                while (videocursor.moveToNext()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setId(videocursor.getLong(videocursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mediaFile.setName(videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    mediaFile.setPath(videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    // Unlike the favourites screen, which parses a string, this reads the duration
                    // with getLong, so no parse can throw for this column.
                    mediaFile.setTime(StorageDirectories.MillisecondsToHoursMinutesSeconds(videocursor.getLong(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))));
                    mediaFiles.add(mediaFile);
                }
            }
            Log.e("playerBackgroud", "in doInBackground get sd card videos" + mediaFiles.size());

            return mediaFiles;

        } catch (Exception ex) {
            Log.e("playerBackgroud", "in doInBackground get sd card videos catch" + mediaFiles.size());
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Asks for confirmation before deleting the file at selectedFilePath. Cancel does nothing and
     * leaves the list as it is.
     */
    void showVideoDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Delete");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to delete?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean deleted = new File(selectedFilePath).delete();
                // The scan broadcast goes out whether or not the delete succeeded, so the media
                // scanner rechecks the path in both cases.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedFilePath))));
                if (deleted) {
                    // Removal is by the stored position, which assumes no reload has reordered the
                    // list since the long press. The filter's copy drops the file too.
                    videoAdapter.sortedMediaFiles.remove(mediaFiles.remove(positionOfDeletingFile));
                    videoAdapter.notifyDataSetChanged();
                    // The file's favourite and folder entry go with it, as from the options menu.
                    MainActivity.datasource.removeFavourite(selectedFilePath);
                    videoAdapter.removeFolderList(selectedFilePath);
                    Toast.makeText(context, "File deleted successfully!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Unfortunately file not deleted successfully!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Unlike the favourites load, this task shows no progress bar, because onPreExecute only calls
     * the superclass.
     */
    public class Task extends AsyncTask<String, Integer, List<MediaFile>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<MediaFile> doInBackground(String... strings)
        {

            try {
                // A new list keeps repeated loads through startLoadTask from duplicating entries and
                // leaves the adapter's list alone until onPostExecute.
                mediaFiles = new ArrayList<>();
                // The return value is ignored because getSdCardVideos fills mediaFiles itself and
                // keeps what it read even when it fails.
                getSdCardVideos();
                Log.e("playerBackgroud", "in doInBackground");

                if (mediaFiles.size() > 0) {
                    // Names are compared with String.compareTo, so the order is case-sensitive.
                    // "Movie.mp4" sorts before "clip.mp4" because 'M' is 77 and 'c' is 99. A null
                    // name throws into the catch below.
                    Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                        @Override
                        public int compare(MediaFile o1, MediaFile o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                }
            } catch (Exception ex) {
                // A failure while loading or sorting is only logged. The list as it stands is
                // still returned, so the screen shows whatever was read.
                Log.e("playerBackgroud", "in doInBackground catch");

                ex.printStackTrace();
            }
            return mediaFiles;

        }

            /**
             * The parameter shadows the static field, and the body reads FragmentVideos.mediaFiles
             * explicitly. If a later load has replaced the static list in the meantime, that
             * current list is shown instead of the returned one.
             */
            @Override
        protected void onPostExecute(List<MediaFile> mediaFiles)
            {
                // If the views or context are null, as when startLoadTask runs before
                // onCreateView, the exception is printed and the screen is left unchanged.
                try {
                    // Each load builds a new adapter, so the list drops any earlier adapter and
                    // its list.
                    videoAdapter = new VideoAdapter(context, FragmentVideos.mediaFiles);
                    videolist.setAdapter(videoAdapter);
                    // The not-found text shows only for an empty list. INVISIBLE keeps its space
                    // in the layout.
                    if (FragmentVideos.mediaFiles.size()>0){
                        tvVideoFileNotFound.setVisibility(View.INVISIBLE);
                    }else {
                        tvVideoFileNotFound.setVisibility(View.VISIBLE);
                    }

                    // Each reload sets the same listener objects again, and each setter replaces
                    // the previous listener, so repeated loads add no duplicate handlers.
                    videolist.setOnItemClickListener(videoListListener);
                    videolist.setOnItemLongClickListener(videoListLongClickListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onPostExecute(FragmentVideos.mediaFiles);
            }
    }
}
