/*
 * Lays a.mp4 and b.mp4 in Movies and launches MainActivity, then acts on video rows through each
 * row's options popup. The popup deletes after a confirm dialog, renames through a dialog with a
 * name field, and shares. Each result is checked on storage, in the rows on screen, in the
 * favourites the data source returns and in the folder list GlobalContentManager holds. The static
 * helpers tap a view or menu item and then settle, so every assertion sees the work that tap
 * queued; FavourtitVideosAdapterTest reuses them.
 */
package com.player.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.model.MediaFile;
import com.player.utils.GlobalContentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Deleting, renaming and sharing a video from its row's options menu on the Videos and folder screens. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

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
    public void deleteDropsTheFileRowFavouriteAndFolderEntry() {
        show(main, R.id.action_folders); // the scan stores the folder list
        show(main, R.id.action_videos);
        ListView list = list(main);
        // a is made a favourite first, so the test can show that the delete removes the favourite
        // record as well.
        list.getChildAt(0).findViewById(R.id.ivFileFavourite).performClick();

        option(list, 0, R.id.tvDeleteFileOptions);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDeleteFileDialoge).performClick();
        TestDevice.settle();

        assertFalse(a.exists());
        assertEquals(asList("b.mp4"), titles(list(main)));
        assertEquals("File deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.datasource.findAllFavuorites().isEmpty());
        show(main, R.id.action_folders);
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        // The folder row's txtSize field counts the videos that remain, in the singular for one.
        assertEquals("1 Video", text(folders.getChildAt(0), R.id.txtSize));
        assertEquals(asList(b.getPath()), GlobalContentManager.getInstance().getContentItemList(main).get(0).getVideoPaths());
    }

    @Test
    public void renameInAFolderKeepsTheExtensionAndTheReloadedListShowsIt() {
        show(main, R.id.action_folders);
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        // Clicking the Movies row opens that folder's videos in R.id.videoList; this screen shows
        // titles without their extension.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        TestDevice.settle();
        ListView list = list(main);
        assertEquals(asList("a", "b"), titles(list));
        list.getChildAt(0).findViewById(R.id.ivFileFavourite).performClick();

        option(list, 0, R.id.tvRenameFileOptions);
        // Only "trip" is typed, yet the file becomes trip.mp4, so the rename from this screen
        // keeps the extension.
        rename("trip");

        File trip = TestDevice.file("Movies/trip.mp4");
        assertTrue(trip.exists());
        assertFalse(a.exists());
        // "action.ACTION_RENAME" made the folder's list reload, sorted by name again
        assertEquals(asList("b", "trip"), titles(list(main)));
        MediaFile favourite = MainActivity.datasource.findAllFavuorites().get(0);
        // The favourite's name is stored without the extension, and its path follows the renamed
        // file.
        assertEquals("trip", favourite.getName());
        assertEquals(trip.getPath(), favourite.getPath());
        List<String> folder = GlobalContentManager.getInstance().getContentItemList(main).get(0).getVideoPaths();
        assertTrue(folder.contains(trip.getPath()));
        assertFalse(folder.contains(a.getPath()));

        // a name that also occurs in the extension ("4" in "4.mp4") keeps the whole extension
        option(list(main), 1, R.id.tvRenameFileOptions);
        // The reloaded list is [b, trip], so row 1 is trip, and renaming it to "4" gives 4.mp4.
        rename("4");
        // The list reloads again and "4" now sorts before "b", so row 0 is 4.mp4; renaming it back
        // to "trip" must give trip.mp4 again.
        option(list(main), 0, R.id.tvRenameFileOptions);
        rename("trip");
        assertTrue(trip.exists());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() {
        // Row 1 is b.mp4, so the shared Uri must be b's file and not the first row's.
        option(list(main), 1, R.id.tvShareFileOptions);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameAndDeleteOfAFileGoneFromStorageFailAndKeepTheRow() {
        ListView list = list(main);
        // a is deleted from storage without the app taking part, so its row stays and both actions
        // that follow act on a file that no longer exists.
        assertTrue(a.delete());

        option(list, 0, R.id.tvRenameFileOptions);
        rename("trip.mp4");
        assertEquals("Unfortunately file not rename successfully!", ShadowToast.getTextOfLatestToast());
        // The failed rename leaves both rows, and their order, unchanged.
        assertEquals(asList("a.mp4", "b.mp4"), titles(list));

        option(list, 0, R.id.tvDeleteFileOptions);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDeleteFileDialoge).performClick();
        TestDevice.settle();
        assertEquals("Unfortunately file not deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("a.mp4", "b.mp4"), titles(list));

        // a cleared name fails too, and leaves the folder list as it was
        show(main, R.id.action_folders); // the scan stores the folder list
        show(main, R.id.action_videos);
        option(list(main), 0, R.id.tvRenameFileOptions);
        rename("");
        assertEquals("Unfortunately file not rename successfully!", ShadowToast.getTextOfLatestToast());
        // The folders were rescanned after a was deleted, so Movies holds only b, and the failed
        // rename must leave that unchanged.
        assertEquals(asList(b.getPath()), GlobalContentManager.getInstance().getContentItemList(main).get(0).getVideoPaths());
    }

    @Test
    public void deletedFilesStayGoneWhenTheSearchIsCleared() {
        // with no folder list stored, neither delete reloads the list
        ListView list = list(main);
        option(list, 0, R.id.tvDeleteFileOptions);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDeleteFileDialoge).performClick();
        TestDevice.settle();
        // With "a" typed no row matches, because a.mp4 was deleted; clearing the search then shows
        // b.mp4 alone.
        search(main, "a");
        assertTrue(titles(list).isEmpty());
        search(main, "");
        assertEquals(asList("b.mp4"), titles(list));

        // The long-press delete of the remaining b.mp4 must also stay gone once the search is
        // cleared.
        FavourtitVideosAdapterTest.longPress(list, 0, DialogInterface.BUTTON_POSITIVE);
        search(main, "");
        assertTrue(titles(list).isEmpty());
    }

    /**
     * Picks the menu item and settles, so the screen it shows is in place before the caller reads
     * it.
     */
    static void show(Activity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        TestDevice.settle();
    }

    /** Types the text into the search field. */
    static void search(Activity main, String text) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        TestDevice.settle();
    }

    /**
     * Videos, Favourites and a folder's contents all use R.id.videoList, so this finds whichever
     * of them is showing.
     */
    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.videoList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The titles of the rows on screen. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only the rows laid out as the list's children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.txtTitle));
        }
        return titles;
    }

    /** Taps the row's options icon, then the entry of the popup it opens. */
    static void option(ListView list, int row, int entry) {
        list.getChildAt(row).findViewById(R.id.ivFileOptions).performClick();
        // The popup is the latest one the application's shadow recorded, and it must be showing
        // before its entry is tapped.
        PopupWindow popup = shadowOf(TestDevice.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        TestDevice.settle();
    }

    /** Types the name into the rename dialog and confirms. */
    static void rename(String name) {
        // The rename dialog is the latest dialog shown, opened by the options entry tapped just
        // before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileNameRenameDialoge)).setText(name);
        dialog.findViewById(R.id.btnRenameRenameDialoge).performClick();
        TestDevice.settle();
    }
}
