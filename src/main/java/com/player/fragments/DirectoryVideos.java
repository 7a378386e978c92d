/*
 * Shows the videos of the current content item from GlobalContentManager in a list. The Task
 * AsyncTask builds the list off the main thread, reading each file's duration, sorts it by name
 * and then, on the main thread, puts it in a new VideoAdapter and attaches the click listeners.
 * The list, adapter, cursor and list view are static, so fragment instances and the click and
 * delete handlers share one mediaFiles list, and list positions index into it directly. A tap
 * opens VideoPlayer with the file path and its position.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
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
import com.player.model.ContentItem;
import com.player.model.MediaFile;
import com.player.utils.GlobalContentManager;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectoryVideos extends Fragment
{

    /**
     * Set in onCreateView and used by the background task, the metadata reader and the dialogs, so
     * it must be assigned before Task runs.
     */
    public static Activity context;
    public static int count;
    public static ListView videolist;
    public static VideoAdapter videoAdapter;
    public static Cursor videocursor;
    public static int video_column_index;
    public static List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    /**
     * Cleared on attach and in each teardown callback.
     */
    public static boolean running = true;
    TextView tvVideoFileNotFound;
    /**
     * One-shot flag: onPreExecute reads it and then resets it to false, so a silent load hides the
     * progress bar for that run only.
     */
    boolean isSilent;
    int positionOfDeletingFile;
    String selectedFilePath;
    private OnFragmentInteractionListener mListener;
    private ProgressBar progressBarLoading;

    public void startLoadTask(boolean isSilent)
    {
        Log.d("TEST", "DV startLoadTask");
        // Must be set before execute, since onPreExecute reads it on the main thread before the
        // background work starts.
        this.isSilent = isSilent;
        new Task().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = null;
        try
        {
            context = getActivity();
            ((MainActivity) getActivity()).enableViews(true);
            // Unlocks orientation, since other screens such as FragmentAbout fix it to portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MainActivity.isVideoFromVideosList = true;
            MainActivity.isFromDirectory = false;
            mainView = inflater.inflate(R.layout.activity_fragment_videos, container, false);

            progressBarLoading = mainView.findViewById(R.id.progressBar1);
            videolist = mainView.findViewById(R.id.videoList);
            tvVideoFileNotFound = mainView.findViewById(R.id.tvVideoNoFileFound);

            // Each view creation starts a fresh load, and any exception while building the view
            // makes this method return null.
            new Task().execute();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mainView = null;
        }
        return mainView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        running = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Loads on a worker thread and publishes on the main thread; its result and the static
     * mediaFiles are the same list, since doInBackground returns the field.
     */
    class Task extends AsyncTask<String, Integer, List<MediaFile>>
    {

        @Override
        protected void onPreExecute()
        {
            if (!isSilent)
            {
                progressBarLoading.setVisibility(View.VISIBLE);
            }
            isSilent = false;
            super.onPreExecute();
        }

        @Override
        protected List<MediaFile> doInBackground(String... params)
        {
            try
            {

                // getSelectedVideos builds a new list, so the list the current adapter was built
                // on is left as it is. When it fails (null), the field gets an empty list.
                List<MediaFile> selectedVideos = getSelectedVideos();
                mediaFiles = selectedVideos != null ? selectedVideos : new ArrayList<MediaFile>();
                if (mediaFiles != null && mediaFiles.size() > 0)
                {
                    // String.compareTo orders by character code, so case matters: "Zoo" sorts
                    // before "apple".
                    Collections.sort(mediaFiles, new Comparator<MediaFile>()
                    {
                        @Override
                        public int compare(MediaFile mediaFile1, MediaFile mediaFile2)
                        {
                            return mediaFile1.getName().compareTo(mediaFile2.getName());
                        }
                    });
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d("TEST", "in doInBackground catch-->" + ex.getMessage());
            }
            // If the sort throws, the unsorted list is returned; this same static list is what
            // onPostExecute reads.
            return mediaFiles;
        }

        @Override
        protected void onPostExecute(List<MediaFile> res)
        {
            try
            {
                // Any result, an empty one too, rebuilds the adapter, attaches the listeners and
                // hides the progress bar; an empty one shows the "no file found" text.
                if (mediaFiles != null)
                {
                    // A new adapter is made on every load rather than refreshing the old one, so
                    // the view always shows the list just built.
                    videoAdapter = new VideoAdapter(context, mediaFiles);
                    videolist.setAdapter(videoAdapter);
                    if (mediaFiles.size() > 0)
                    {
                        tvVideoFileNotFound.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        tvVideoFileNotFound.setVisibility(View.VISIBLE);
                    }
                    videolist.setClickable(true);
                    videolist.setFocusableInTouchMode(true);
                    // The listeners are attached again on every load; setting them replaces the
                    // previous ones.
                    videolist.setOnItemClickListener(videoListListener);
                    videolist.setOnItemLongClickListener(videoListLongClickListener);
                    progressBarLoading.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d("TEST", "onPostExecute-->" + ex.getMessage());
            }

            super.onPostExecute(mediaFiles);
        }
    }

    /**
     * Builds one entry per path in getVideoPaths. Returns an empty list when there is no
     * content item, and null if anything throws.
     */
    private List<MediaFile> getSelectedVideos()
    {
        List<MediaFile> selectedVideosList = new ArrayList<>();
        try
        {
            ContentItem contentItem = GlobalContentManager.getInstance().getContentItem();
            // A null item or an empty path list both give an empty list, not null, so the caller
            // shows the "no file found" text.
            if (null != contentItem && contentItem.getVideoPaths().size() > 0)
            {
                int length = contentItem.getVideoPaths().size();
                for (int i = 0; i < length; i++)
                {
                    MediaFile mediaFile = new MediaFile();
                    String filePath = contentItem.getVideoPaths().get(i);
                    File file = new File(filePath);
                    String filename = file.getName();
                    // replace removes ".mp3" and ".mp4" wherever they occur, not only at the end:
                    // "song.mp3" becomes "song", and "a.mp4.mkv" becomes "a.mkv".
                    filename = filename.replace(".mp3", "").replace(".mp4", "");
                    mediaFile.setName(filename);
                    // Reads the duration from the file itself, which opens a metadata reader per
                    // file, so a long list takes longer to load.
                    mediaFile.setTime(getVideoTime(file));
                    mediaFile.setPath(contentItem.getVideoPaths().get(i));

                    selectedVideosList.add(mediaFile);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("TEST", "getSelectedVideos->" + ex.getMessage());
            selectedVideosList = null;
        }
        return selectedVideosList;
    }

    private String getVideoTime(File file)
    {
        String durationStr;
        // Stays 0 on any failure, including a missing duration that makes parseLong throw, so a
        // zero duration is shown instead of an error.
        long timeInMillisec = 0;
        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, Uri.fromFile(file));
            String duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            timeInMillisec = Long.parseLong(duration);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("TEST", "getVideoTime err-->" + e.getLocalizedMessage());
        }
        // Uses the same formatter that getSdCardVideos applies to media-store durations.
        durationStr = StorageDirectories.MillisecondsToHoursMinutesSeconds(timeInMillisec);
        return durationStr;
    }

    /**
     * Matches videos whose file path contains the chosen folder path anywhere, newest first. Any %
     * or _ in the name acts as a LIKE wildcard. Results are appended to the static mediaFiles
     * without clearing it, and that same list is returned. Returns null on error.
     */
    public List<MediaFile> getSdCardVideos()
    {
        List<MediaFile> videos = null;
        try
        {
            System.gc();
            String selectedFolderPath =
                    GlobalContentManager.getInstance().getChosenFolderPath();
            Log.d("TEST", "chooseFolder-->" + selectedFolderPath);
            String[] parameters = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION};
            //add selection
            String selection = MediaStore.Video.Media.DATA + " like?";
            //add selection arguments
            String[] selectionArgs = {"%" + selectedFolderPath + "%"};
            // managedQuery ties the cursor to the activity's lifecycle; it is also kept in the
            // static videocursor.
            videocursor = context.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    parameters, selection,
                    selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (videocursor.getCount() > 0)
            {

                while (videocursor.moveToNext())
                {
                    MediaFile mediafile = new MediaFile();
                    mediafile.setId(videocursor
                            .getLong(videocursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mediafile.setName(videocursor
                            .getString(
                                    videocursor
                                            .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    mediafile.setPath(videocursor
                            .getString(videocursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    // DURATION is read as a string and parsed; a null value throws and the method
                    // returns null, though rows appended before it stay in mediaFiles.
                    mediafile.setTime(StorageDirectories.MillisecondsToHoursMinutesSeconds(Long
                            .valueOf(videocursor
                                    .getString(videocursor
                                            .getColumnIndex(MediaStore.Video.Media.DURATION)))));
                    mediaFiles.add(mediafile);
                }
            }
            Log.d("TEST", "in doInBackground get sd card videos" + mediaFiles.size());
            videos = mediaFiles;
        }
        catch (Exception ex)
        {
            Log.d("TEST", "in doInBackground get sd card videos catch" + ex.getMessage());
            ex.printStackTrace();
            videos = null;
        }
        return videos;
    }

    private AdapterView.OnItemClickListener videoListListener =
            new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {

            try
            {
                System.gc();

                // position indexes the static list the adapter was built on, so the two must stay
                // in step.
                String filename = mediaFiles.get(position).getPath();
                Log.d("TEST", "video click filename-->" + filename);
                Intent myIntent = new Intent(context, VideoPlayer.class);
                myIntent.putExtra("videoFileName", filename);
                // The extras give VideoPlayer the file to open, the source tag "videoDirectory"
                // and the row's position in the list.
                myIntent.putExtra("isVideoList", "videoDirectory");
                myIntent.putExtra("position", position);
                // Selects the tapped row before the player starts, keeping it in view on return.
                videolist.setSelection(position);
                startActivity(myIntent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Expects selectedFilePath and positionOfDeletingFile to name the same row before it is
     * called; OK deletes the file and Cancel only closes the dialog.
     */
    void showVideoDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                boolean isDeleted = new File(selectedFilePath).delete();
                // The scan broadcast is sent whether or not the delete worked, so the media store
                // rechecks that path either way.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(selectedFilePath))));

                if (isDeleted)
                {
                    // The row leaves the list only after a successful delete, then the adapter is
                    // told to redraw.
                    mediaFiles.remove(positionOfDeletingFile);
                    videoAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "File deleted successfully!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, "Unfortunately file not deleted successfully!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    private AdapterView.OnItemLongClickListener videoListLongClickListener =
            new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3)
        {
            // Returning false leaves the long press unhandled.
            return false;
        }
    };

    public interface OnFragmentInteractionListener
    {
        public void showDrawerToggle(boolean isShow);
    }


    @Override
    public void onStop()
    {
        // Like onAttach, each teardown callback only clears running and logs it before calling
        // super.
        running = false;
        Log.e("lifeCycle", "on stop:" + running);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        running = false;
        Log.e("lifeCycle", "on Destroy:" + running);
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        running = false;
        Log.e("lifeCycle", "on deAttach:" + running);
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        running = false;
        Log.e("lifeCycle", "on pause:" + running);
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        running = false;
        Log.e("lifeCycle", "on destroyView:" + running);
        super.onDestroyView();
    }

}
