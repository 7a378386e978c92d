/*
 * Drives the Favourites screen with three videos on the device, two of which are stored as
 * favourites straight through MainActivity.datasource before the screen opens. It checks that rows
 * come sorted by name, and that a tap starts VideoPlayer with the file's full path in the
 * "videoFileName" extra. Tapping a row's star removes that favourite from both the database and
 * the list, and a cleared search does not bring it back. A long press opens a delete dialog and
 * starts no activity.
 */
package com.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.mediaplayer.VideoPlayer;
import com.player.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Favourites screen: rows from the database, a tap plays, the star drops the row. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesScreenTest {

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void listsFavouritesByNameATapPlaysAndTheStarUnfavourites() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4", "Clips/c.mkv");
        MainActivity main = TestDevice.launch(MainActivity.class);
        // c.mkv is added before a.mp4, so the a-then-c rows below show the screen sorting by name
        // rather than by insertion order.
        for (String name : new String[]{"Clips/c.mkv", "Movies/a.mp4"}) {
            MediaFile file = new MediaFile();
            file.setPath(TestDevice.file(name).getPath());
            // The name is the part after the folder, so "Clips/c.mkv" gives "c.mkv"; both
            // favourites get the time "00:02".
            file.setName(name.substring(name.indexOf('/') + 1));
            file.setTime("00:02");
            MainActivity.datasource.addFavourite(file);
        }
        shadowOf(main).clickMenuItem(R.id.action_favourites);
        TestDevice.settle();

        // The Favourites screen shows its rows in a list with the videoList id.
        ListView list = (ListView) main.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", title(list, 0));
        assertEquals("c.mkv", title(list, 1));
        assertEquals("00:02", ((TextView) list.getChildAt(1).findViewById(R.id.txtSize)).getText().toString());

        // Tapping row 1, c.mkv, must pass that file's full device path.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(TestDevice.file("Clips/c.mkv").getPath(), started.getStringExtra("videoFileName"));

        // The star on row 0, a.mp4, is tapped. The database drops the path, the adapter count goes
        // from 2 to 1, and c.mkv moves up to row 0.
        list.getChildAt(0).findViewById(R.id.ivFileFavourite).performClick();
        TestDevice.settle();
        assertFalse(MainActivity.datasource.checkFavouriteOrNot(TestDevice.file("Movies/a.mp4").getPath()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getChildCount());
        assertEquals("c.mkv", title(list, 0));
        // a cleared search leaves the unfavourited row out
        ((EditText) main.findViewById(R.id.etSearch)).setText("");
        // Once the empty filter has run, the list still holds one child row.
        TestDevice.settle();
        assertEquals(1, list.getChildCount());

        // a long press asks to delete, and lifting the finger plays nothing
        VideosScreenTest.longPress(list, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // getNextStartedActivity removes each intent it returns, and the tap's intent was taken
        // above, so a non-null value here could only come from the long press.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
