/*
 * Lays two videos in Movies, a copy named Bee.mp4, one video in Clips and two tracks in Music. It
 * then types text into the search field on the Videos, Folders and Audios screens and compares the
 * titles each list shows, sorted, with the expected set. Each screen is read through its own list
 * id.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/** The search field filters the screen's list by a case-insensitive name prefix. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;

    /** Types the text and returns the titles the list then shows. */
    private Set<String> search(String text, int listId) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(listId);
        // A TreeSet sorts the titles so the expected strings do not depend on row order; String
        // order puts capitals first, which is why "Bee.mp4" comes before "a.mp4" and "b.mp4".
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        // Equal counts prove that every adapter item is laid out as a child and that no two rows
        // share a title, since the set would drop a duplicate.
        assertEquals(list.getAdapter().getCount(), titles.size());
        return titles;
    }

    private void open(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        TestDevice.settle();
    }

    @Test
    public void filtersVideosFoldersAndAudiosByNamePrefix() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4", "Clips/c.mkv", "Music/one.mp3", "Music/two.mp3");
        // The copy's capital B tests case: "B" must find both Bee.mp4 and b.mp4.
        Files.copy(TestDevice.file("Movies/a.mp4").toPath(), TestDevice.file("Movies/Bee.mp4").toPath());
        main = TestDevice.launch(MainActivity.class);

        assertEquals("[Bee.mp4, b.mp4]", search("B", R.id.videoList).toString());
        // "ee" occurs inside Bee.mp4 but not at its start, so an empty result shows matching is by
        // prefix, not by substring.
        assertEquals("[]", search("ee", R.id.videoList).toString());
        assertEquals("[Bee.mp4, a.mp4, b.mp4, c.mkv]", search("", R.id.videoList).toString());

        open(R.id.action_folders);
        assertEquals("[Movies]", search("mo", R.id.directoryList).toString());
        assertEquals("[]", search("ovies", R.id.directoryList).toString());
        assertEquals("[Clips, Movies]", search("", R.id.directoryList).toString());

        open(R.id.action_audios);
        // "TW" in capitals still finds "two", and "One" is left out because it does not start with
        // those letters.
        assertEquals("[two]", search("TW", R.id.audioList).toString());
        assertEquals("[One, two]", search("", R.id.audioList).toString());
    }
}
