/*
 * Lists the user's favourite videos from the app's datasource in a ListView sorted by name, and
 * lets the user play or delete them. onCreateView keeps the host activity in a static field, flags
 * MainActivity as showing a video list, finds the views and starts Task. Task loads the favourites
 * off the main thread, then builds the adapter and wires the click and long-click listeners on the
 * main thread. A tap opens VideoPlayer on the chosen path, and a long press records the row and
 * asks before deleting the file. The list, adapter, views and context are static, so every
 * instance and any other class share them.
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
import com.player.adapters.FavourtitVideosAdapter;
import com.player.mediaplayer.VideoPlayer;
import com.player.model.MediaFile;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentFavouritesVideos extends Fragment {


    /**
     * Holds the favourites in the same order as the list rows, so the click and delete handlers
     * can look entries up by row position. Task replaces this reference with the datasource's list
     * on each load.
     */
    public static List<MediaFile> mediaFilesFavourite = new ArrayList<>();
    public static ListView videolist;
    public static FavourtitVideosAdapter videoAdapterFavourite;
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
     * handler runs later and reads these fields, not its own arguments.
     */
    int positionOfDeletingFile;
    String selectedFilePath;
    private ProgressBar progressBarLoading;
    /**
     * Starts VideoPlayer with three extras: the row's file path, the list tag "favourite" and the
     * row index. Any exception, such as a position past the end of the list, is printed and the
     * tap is ignored.
     */
    private AdapterView.OnItemClickListener videoListListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            try {
                Log.e("Favourties", "In the on click to video player");
                System.gc();
                String filename = mediaFilesFavourite.get(position).getPath();
                Intent intent = new Intent(context, VideoPlayer.class);
                intent.putExtra("videoFileName", filename);
                intent.putExtra("isVideoList", "favourite");
                intent.putExtra("position", position);
                videolist.setSelection(position);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    TextView tvVideoFileNotFound;
    private AdapterView.OnItemLongClickListener videoListLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The path and position are stored before the dialog opens so that confirming deletes
            // exactly the row that was pressed.
            String filename = mediaFilesFavourite.get(position).getPath();
            positionOfDeletingFile = position;
            selectedFilePath = filename;
            showVideoDeleteDialog();
            // Returning true consumes the long press, so no item click follows on release.
            return true;
        }
    };
    /**
     * The static context is set first because Task, the listeners and the dialog all use it. If
     * inflation or a view lookup throws, the error is printed and null is returned, and the
     * fragment then has no view.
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
            new Task().execute("");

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
     * Queries MediaStore for every external video with its id, path, display name and duration,
     * and appends one MediaFile per row to the favourites list without clearing it first. The
     * duration is read as a string and parsed with Long.valueOf. A null or non-numeric value
     * throws, the exception is caught and the method returns null, and the rows read so far stay
     * in the list.
     */
    public List<MediaFile> getSdCardVideos() {
        System.gc();
        try {
            String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION};
            // managedQuery hands the cursor's lifecycle to the activity, which is why it is not
            // closed here.
            videocursor = context.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            count = videocursor.getCount();
            // An empty result skips the loop and returns the list unchanged.
            if (videocursor.getCount() > 0) {
                while (videocursor.moveToNext()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setId(videocursor.getLong(videocursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mediaFile.setName(videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    mediaFile.setPath(videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    mediaFile.setTime(StorageDirectories.MillisecondsToHoursMinutesSeconds(Long.valueOf(videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)))));
                    mediaFilesFavourite.add(mediaFile);
                }
            }


            return mediaFilesFavourite;

        } catch (Exception ex) {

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
                    // Removal is by the stored position, which assumes the list has not changed
                    // since the long press. The filter's copy drops the file too.
                    videoAdapterFavourite.sortedMediaFiles.remove(mediaFilesFavourite.remove(positionOfDeletingFile));
                    videoAdapterFavourite.notifyDataSetChanged();
                    // The file's favourite and folder entry go with it, as from the options menu.
                    MainActivity.datasource.removeFavourite(selectedFilePath);
                    videoAdapterFavourite.removeFolderList(selectedFilePath);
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
     * The progress bar is shown before the load. It is hidden only when the result is non-null and
     * the setup in onPostExecute completes without an exception.
     */
    class Task extends AsyncTask<String, Integer, List<MediaFile>> {

        @Override
        protected void onPreExecute() {

            progressBarLoading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected List<MediaFile> doInBackground(String... strings) {
            // The old list is emptied before its reference is replaced, so an adapter still
            // holding that list sees it empty.
            mediaFilesFavourite.clear();
            // If the datasource returns null, null is passed on and onPostExecute sets nothing up.
            mediaFilesFavourite = MainActivity.datasource.findAllFavuorites();
            if (mediaFilesFavourite != null && mediaFilesFavourite.size() > 0) {
                // Names are compared with String.compareTo, so the order is case-sensitive.
                // "Zoo.mp4" sorts before "apple.mp4" because 'Z' is 90 and 'a' is 97. A null name
                // throws.
                Collections.sort(mediaFilesFavourite, new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile o1, MediaFile o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
            return mediaFilesFavourite;

        }

        @Override
        protected void onPostExecute(List<MediaFile> mediaFiles) {

            // A null result leaves the list without an adapter and the progress bar still visible.
            if (mediaFiles != null) {
                try {
                    // Each load builds a new adapter. The returned list is the same object as
                    // mediaFilesFavourite, which the click and delete handlers index into.
                    videoAdapterFavourite = new FavourtitVideosAdapter(context, mediaFiles);
                    videolist.setAdapter(videoAdapterFavourite);
                    // The not-found text shows only for an empty list. INVISIBLE keeps its space
                    // in the layout.
                    if (mediaFiles.size()>0){
                        tvVideoFileNotFound.setVisibility(View.INVISIBLE);
                    }else {
                        tvVideoFileNotFound.setVisibility(View.VISIBLE);
                    }
                    // The listeners are attached only once an adapter exists, so they never index
                    // into a list with no rows.
                    videolist.setOnItemClickListener(videoListListener);
                    videolist.setOnItemLongClickListener(videoListLongClickListener);
                    progressBarLoading.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            super.onPostExecute(mediaFiles);
        }
    }
}
