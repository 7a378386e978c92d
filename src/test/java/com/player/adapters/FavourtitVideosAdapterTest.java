/*
 * Lays a.mp4 and b.mp4 in Movies and launches MainActivity, then marks videos as favourites from
 * the Videos screen and drives the Favourites screen. A long press asks a question before
 * deleting, and the options popup renames, shares and deletes. Each step is checked against
 * storage, the rows on screen, the favourites the data source returns and the folder list
 * GlobalContentManager holds. The helpers shared with VideoAdapterTest do the tapping and settle
 * after each step.
 */
package com.player.adapters;

import static com.player.adapters.VideoAdapterTest.list;
import static com.player.adapters.VideoAdapterTest.option;
import static com.player.adapters.VideoAdapterTest.rename;
import static com.player.adapters.VideoAdapterTest.search;
import static com.player.adapters.VideoAdapterTest.show;
import static com.player.adapters.VideoAdapterTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.utils.GlobalContentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Favourites screen's options menu, and the delete a long press offers on Videos and Favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavourtitVideosAdapterTest {

    private MainActivity main;
    private File a, b;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4");
        a = TestDevice.file("Movies/a.mp4");
        b = TestDevice.file("Movies/b.mp4");
        main = TestDevice.launch(MainActivity.class);
    }

    @Test
    public void longPressAsksThenDeletesOnVideosAndFavourites() {
        show(main, R.id.action_folders); // the scan stores the folder list
        show(main, R.id.action_videos);
        ListView list = list(main);
        // Both rows become favourites, so the delete of a can later be seen to drop its favourite
        // too.
        list.getChildAt(0).findViewById(R.id.ivFileFavourite).performClick();
        list.getChildAt(1).findViewById(R.id.ivFileFavourite).performClick();

        // The negative answer must leave the file, so only the positive answer deletes.
        longPress(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        longPress(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(asList("b.mp4"), titles(list));
        assertEquals("File deleted successfully!", ShadowToast.getTextOfLatestToast());
        // The folder list loses a's path, leaving b as the only path for Movies.
        assertEquals(asList(b.getPath()), folder());

        // a's favourite went with its file
        show(main, R.id.action_favourites);
        list = list(main);
        assertEquals(asList("b.mp4"), titles(list));
        longPress(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertTrue(titles(list).isEmpty());
        // An empty search shows the unfiltered list, so still having no rows proves the deleted
        // file left that list and not only the screen.
        search(main, "");
        assertTrue(titles(list).isEmpty());
        assertTrue(MainActivity.datasource.findAllFavuorites().isEmpty());
        // With both files in Movies gone, the folder list holds no folder at all.
        assertTrue(GlobalContentManager.getInstance().getContentItemList(main).isEmpty());
    }

    @Test
    public void favouritesOptionsMenuRenamesSharesAndDeletes() {
        show(main, R.id.action_folders); // the scan stores the folder list
        show(main, R.id.action_videos);
        list(main).getChildAt(0).findViewById(R.id.ivFileFavourite).performClick();
        show(main, R.id.action_favourites);
        ListView list = list(main);

        // a cleared name fails and leaves the folder list as it was
        option(list, 0, R.id.tvRenameFileOptions);
        rename("");
        assertTrue(folder().contains(a.getPath()));

        // the field shows the name with its extension, so the typed name carries one
        option(list, 0, R.id.tvRenameFileOptions);
        rename("trip.mp4");
        File trip = TestDevice.file("Movies/trip.mp4");
        assertTrue(trip.exists());
        assertFalse(a.exists());
        assertEquals(asList("trip.mp4"), titles(list));
        // The favourite record follows the rename to the new path.
        assertEquals(trip.getPath(), MainActivity.datasource.findAllFavuorites().get(0).getPath());
        assertTrue(folder().contains(trip.getPath()));

        option(list, 0, R.id.tvShareFileOptions);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent is an ACTION_SEND carrying the
        // renamed file's Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(trip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        option(list, 0, R.id.tvDeleteFileOptions);
        // A delete from the options popup is confirmed with the dialog's own OK view, not with an
        // AlertDialog button as the long press is.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDeleteFileDialoge).performClick();
        TestDevice.settle();
        assertFalse(trip.exists());
        assertTrue(titles(list).isEmpty());
        search(main, "");
        assertTrue(titles(list).isEmpty());
        assertTrue(MainActivity.datasource.findAllFavuorites().isEmpty());
        // b was never made a favourite here and stays as the only path for Movies.
        assertEquals(asList(b.getPath()), folder());
    }

    /** The paths the folder list holds for Movies. */
    private List<String> folder() {
        // Index 0 is Movies, the only folder holding videos in these tests; the call fails once
        // the list is empty.
        return GlobalContentManager.getInstance().getContentItemList(main).get(0).getVideoPaths();
    }

    /** Long-presses the row, as the list reports it to its listener, and answers the question. */
    static void longPress(ListView list, int row, int button) {
        // The listener is called directly, with the row's view and its index given as both
        // position and id, so no touch needs to be simulated.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        // The latest AlertDialog is the delete question the long press raised, and it must be
        // showing before a button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        TestDevice.settle();
    }
}
