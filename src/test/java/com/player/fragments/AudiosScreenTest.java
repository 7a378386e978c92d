/*
 * Drives MainActivity's Audios screen under Robolectric, on a device that TestDevice fills with
 * two audio files and one video. The first test reads each row's title and duration, taps one, and
 * checks that AudioPlayer is started with MusicService.position set to that row. The second
 * installs a media store provider whose every query throws SecurityException and opens the screen.
 * It then puts the MediaScanner provider back and checks that the next opening still lists the
 * audio and plays it on a tap.
 */
package com.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import standin.MediaScanner;

/** The Audios screen: its rows and a tap opening the player on that track. */
@RunWith(RobolectricTestRunner.class)
public class AudiosScreenTest {

    /**
     * Reads only rows the ListView has laid out, since getChildAt gives views for those alone.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryAudioWithItsDurationAndATapOpensThePlayer() throws Exception {
        TestDevice.setUp("Music/one.mp3", "Music/two.mp3", "Movies/a.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();

        ListView list = (ListView) main.findViewById(R.id.audioList);
        // With audio in the store the no-file label stays hidden. Only two rows are expected, so
        // the video is not listed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvAudioNoFileFound).getVisibility());
        // the media store's order, which this screen keeps
        Map<String, Integer> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each key joins title and duration, such as "One 00:03". The TreeMap sorts the keys
            // and maps each one back to its row index.
            rows.put(text(list, i, R.id.txtTitle) + " " + text(list, i, R.id.txtSize), i);
        }
        // two.mp3 has no title tag, so its row shows "two" in lower case, while one.mp3 shows
        // "One".
        assertEquals("[One 00:03, two 00:04]", rows.keySet().toString());

        // The row of "two" is looked up by key, and its index serves as both the position and the
        // id of the click.
        int two = rows.get("two 00:04");
        list.performItemClick(list.getChildAt(two), two, two);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), started.getComponent().getClassName());
        // The tap leaves the static MusicService.position at the tapped row for the player to use.
        assertEquals(two, MusicService.position);
    }

    /** The media store refusing the query, as it does without the storage permission. */
    public static class DeniedStore extends MediaScanner.Provider {
        /**
         * Every query on this provider throws, so any load through it fails.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial: reading the media store");
        }
    }

    @Test
    public void aLoadThatFailedDoesNotStopTheNextOne() throws Exception {
        TestDevice.setUp("Music/one.mp3");
        MainActivity main = TestDevice.launch(MainActivity.class);
        // The refusing provider goes in after launch, so it is the load started by the Audios
        // screen that meets the refusal.
        Robolectric.setupContentProvider(DeniedStore.class, MediaStore.AUTHORITY);
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();

        // access granted again: the screen opened next lists the audio and a tap plays it
        Robolectric.setupContentProvider(MediaScanner.Provider.class, MediaStore.AUTHORITY);
        // Opening the screen again starts a new load, which must run even though the previous one
        // threw.
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.audioList);
        // The title comes from the MediaScanner store, so the second load really ran.
        assertEquals("One", text(list, 0, R.id.txtTitle));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(AudioPlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
