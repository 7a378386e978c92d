/*
 * Lists every audio row of the device's external MediaStore and opens the player for the one
 * tapped. onCreateView inflates the layout and starts Task. Task's doInBackground rebuilds the
 * static mediaFiles through getSdCardAudios on a worker thread. Its onPostExecute, back on the UI
 * thread, wraps that list in an AudioAdapter, shows or hides the not-found label, and only then
 * attaches the click listener. A tap writes the row index into MusicService.position and launches
 * the AudioPlayer activity. The list, cursor, row count and adapter are static, so they outlive
 * this fragment instance.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.activity.MainActivity;
import com.player.adapters.AudioAdapter;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicRetriever;
import com.player.audiaPlayer.MusicService;
import com.player.model.Item;
import com.player.utils.StorageDirectories;

import java.util.ArrayList;
import java.util.List;

public class FragmentAudios extends Fragment {

    public ListView audiolist;
    public static Cursor audioCursor;
    /**
     * Shared static so the list outlives this fragment; Task swaps in a new list on each load.
     */
    public static List<Item> mediaFiles = new ArrayList<>();
    public static AudioAdapter audioAdapter;
    AudioPlayer audioPlayer;
    TextView tvAudioFileNotFound;
    Activity context;
    /**
     * Set from the cursor before any row is read, so it keeps the queried total even when building
     * the items fails.
     */
    public static int count;

    /**
     * Attached in Task.onPostExecute, so taps before loading finishes do nothing. The position
     * indexes mediaFiles, because the adapter was built from the list the load returned and stored
     * there.
     */
    private AdapterView.OnItemClickListener audioListListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            try {
                System.gc();
                MusicRetriever.prepare();

                mediaFiles.get(position).getTitle();
                Intent i = new Intent(context, AudioPlayer.class);
                // The player gets the index through this static field; the intent carries no
                // extras.
                MusicService.position = position;
                Log.e("CUSTOM_VIDEO", "play  song position: " + position);

                AudioPlayer.isBackPressed = true;

                // Scrolls the list to the tapped row before the player opens.
                audiolist.setSelection(position);
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because Task and the click listener both need the activity after this
        // method returns.
        context = getActivity();
        // UNSPECIFIED lets the system pick the orientation for this screen.
        getActivity().setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        // Clears the directory-related flags in MainActivity and sets fragment to 2 while this
        // list is shown.
        MainActivity.isVideoFromVideosList = false;
        MainActivity.isFromDirectory = false;
        audioPlayer = new AudioPlayer();
        MainActivity.fragment = 2;
        View view = inflater.inflate(R.layout.activity_fragment_audios, container, false);
        tvAudioFileNotFound = (TextView) view.findViewById(R.id.tvAudioNoFileFound);
        audiolist = (ListView) view.findViewById(R.id.audioList);

        // Loading is asynchronous, so the view is returned, and MusicRetriever.prepare below runs,
        // before the rows arrive.
        new Task().execute();

        MusicRetriever.prepare();
        return view;
    }


    /**
     * Appends rows to the static mediaFiles, so the caller must start a new list first or rows
     * repeat. Returns null if the query or any row throws.
     */
    private List<Item> getSdCardAudios() {
        System.gc();
        try {
            audioCursor = context.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION},
                    null, null,
                    null);
            count = audioCursor.getCount();
            if (audioCursor.getCount() > 0) {
                while (audioCursor.moveToNext()) {
                    // Starts from blank values; every field but the formatted time is then
                    // overwritten from the cursor.
                    Item mediaFile = new Item(0, null, null, null, 0);
                    mediaFile.setId(audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    mediaFile.setTitle(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    mediaFile.setArtist(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    mediaFile.setPath(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    mediaFile.setDuration(audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    // DURATION is read again as a string because only getString reports a missing
                    // value as null; such rows get no formatted time.
                    String time = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (time != null) {
                        mediaFile.setTime(StorageDirectories.MillisecondsToHoursMinutesSeconds(Long.valueOf(time)));
                    }

                    mediaFiles.add(mediaFile);
                }
            }
            return mediaFiles;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread with its result,
     * which is null when the query failed.
     */
    class Task extends AsyncTask<String, Integer, List<Item>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Item> doInBackground(String... params) {
            try {
                // A new list is needed because getSdCardAudios adds to this same static list. It
                // also replaces the null a failed load left.
                mediaFiles = new ArrayList<>();
                mediaFiles = getSdCardAudios();
                return mediaFiles;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Item> audioItems) {
            try {
                // A list of zero rows gets an empty adapter and leaves the not-found label
                // visible.
                audioAdapter = new AudioAdapter(context, audioItems);
                audiolist.setAdapter(audioAdapter);

                if (audioItems.size() > 0) {
                    tvAudioFileNotFound.setVisibility(View.INVISIBLE);
                } else {
                    tvAudioFileNotFound.setVisibility(View.VISIBLE);
                }
                audiolist.setOnItemClickListener(audioListListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(audioItems);
        }
    }

}
