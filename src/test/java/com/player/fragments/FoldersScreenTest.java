/*
 * Drives the Folders screen, which scans the device storage for video folders behind a "Loading
 * Videos..." progress dialog and lists each folder with an "N Video" count. Because the scan keeps
 * storage order, helpers read the visible rows into a name-sorted map and find a folder's row by
 * its title. The tests open a folder into DirectoryVideos and come back by the home item and by
 * back, and check which files and folders the scan counts. They also check that a fresh
 * GlobalContentManager reuses the saved list without scanning, that recreating the activity
 * mid-scan still lists the folders, and how a folder's video list behaves once emptied and while
 * reloading.
 */
package com.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.utils.GlobalContentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/** The Folders screen: the storage scan, a folder's videos, and the list kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FoldersScreenTest {

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Folder name to its "N Video" label, for the rows on screen (the scan keeps storage order). */
    private static Map<String, String> folders(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.directoryList);
        Map<String, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list, i, R.id.txtTitle), text(list, i, R.id.txtSize));
        }
        return rows;
    }

    /**
     * Only laid-out rows are searched, and a title not found on screen fails the test with an
     * AssertionError.
     */
    private static int row(MainActivity main, String folder) {
        ListView list = (ListView) main.findViewById(R.id.directoryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (folder.equals(text(list, i, R.id.txtTitle))) {
                return i;
            }
        }
        throw new AssertionError("no row " + folder);
    }

    /**
     * settle runs the pending work, so the scan has finished and its rows are bound when this
     * returns.
     */
    private static MainActivity openFolders() {
        MainActivity main = TestDevice.launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_folders);
        TestDevice.settle();
        return main;
    }

    @Test
    public void foldersOpenTheirVideosAndUpAndBackReturn() throws Exception {
        TestDevice.setUp("Movies/b.mp4", "Movies/a.mp4", "Clips/c.mkv", "Music/one.mp3");
        MainActivity main = openFolders();

        // The latest dialog is the scan's progress dialog. By now it has shown its message and
        // been dismissed.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Videos...", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // Music/one.mp3 gives no Music row, so an audio file does not make a video folder.
        assertEquals("{Clips=1 Video, Movies=2 Video}", folders(main).toString());

        ListView list = (ListView) main.findViewById(R.id.directoryList);
        // The row is found by title, and its index is passed as the click position.
        list.performItemClick(list.getChildAt(row(main, "Movies")), row(main, "Movies"), 0);
        TestDevice.settle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof DirectoryVideos);
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        assertEquals(2, videos.getAdapter().getCount());
        // a comes before b although b.mp4 was laid out first, and each row shows its duration.
        assertEquals("a", text(videos, 0, R.id.txtTitle));
        assertEquals("00:03", text(videos, 0, R.id.txtSize));
        assertEquals("b", text(videos, 1, R.id.txtTitle));
        assertEquals("00:05", text(videos, 1, R.id.txtSize));

        // Up from the folder brings back FragmentDirectory with the same two counts.
        shadowOf(main).clickMenuItem(android.R.id.home);
        TestDevice.settle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentDirectory);
        assertEquals("{Clips=1 Video, Movies=2 Video}", folders(main).toString());

        list = (ListView) main.findViewById(R.id.directoryList);
        list.performItemClick(list.getChildAt(row(main, "Clips")), row(main, "Clips"), 0);
        TestDevice.settle();
        assertEquals("c.mkv", text((ListView) main.findViewById(R.id.videoList), 0, R.id.txtTitle));
        // Back from a folder's videos returns to the folder list as the home item does.
        main.onBackPressed();
        TestDevice.settle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentDirectory);
    }

    @Test
    public void scanCountsOnlyMp4AndMkvAndSkipsAppDataAndThumbnails() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4", "Music/one.mp3");
        // Expected: Movies counts a.mp4 and b.mp4 but not notes.txt or song.mp3, and S1 counts
        // e1.MKV and e2.Mp4, so the extension test ignores case. Nothing under Android/data or
        // DCIM/.thumbnails counts, and Docs and Series hold no video directly, so they get no row.
        // Zed and Trips are rows of their own, and Movies stays at 2.
        for (String name : new String[]{"Movies/notes.txt", "Movies/song.mp3", "Series/S1/e1.MKV",
                "Series/S1/e2.Mp4", "Android/data/app/v.mp4", "Android/data/w.mp4",
                "DCIM/.thumbnails/t.mp4", "Docs/readme.txt", "Movies/Zed/z.mp4", "Movies/Trips/x.mp4"}) {
            File file = TestDevice.file(name);
            // mkdirs creates nested folders such as Series/S1 first, and createNewFile returning
            // true shows each file is new and empty.
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        MainActivity main = openFolders();

        // a folder's videos count for it, whether listed before or after its subfolders
        assertEquals("{Movies=2 Video, S1=2 Video, Trips=1 Video, Zed=1 Video}", folders(main).toString());
    }

    @Test
    public void folderListOutlivesARestartAndFragmentExtraOpensIt() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Clips/c.mkv");
        openFolders();
        // a new process: the manager is created again, and a folder added since is not scanned
        ReflectionHelpers.setStaticField(GlobalContentManager.class, "instance", null);
        TestDevice.file("New").mkdirs();
        // New/n.mp4 now exists on storage. Its absence from the list below shows the list was not
        // rescanned.
        assertTrue(TestDevice.file("New/n.mp4").createNewFile());
        // After the reset, any dialog found later can only come from the second launch.
        ShadowDialog.reset();

        // With the "fragment" extra set to 3, MainActivity opens on FragmentDirectory without a
        // menu click, as asserted below.
        Intent intent = new Intent(TestDevice.app(), MainActivity.class).putExtra("fragment", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestDevice.settle();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentDirectory);
        // No progress dialog was shown, so no scan ran for this launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("{Clips=1 Video, Movies=1 Video}", folders(main).toString());
    }

    @Test
    public void turningTheDeviceDuringTheScanStillListsTheFolders() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Clips/c.mkv");
        Intent intent = new Intent(TestDevice.app(), MainActivity.class).putExtra("fragment", 3);
        // setup() takes the new activity through creation to resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the scan has not finished when the activity is created again
        controller.recreate();
        TestDevice.settle();
        // The scan's result must reach the recreated activity, the one controller.get() now
        // returns.
        assertEquals("{Clips=1 Video, Movies=1 Video}", folders(controller.get()).toString());
    }

    @Test
    public void aFoldersVideosShowNoFileFoundOnceEmptyAndKeepTheirRowsWhileReloading() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4", "Clips/c.mkv");
        MainActivity main = openFolders();
        ListView list = (ListView) main.findViewById(R.id.directoryList);
        list.performItemClick(list.getChildAt(row(main, "Clips")), row(main, "Clips"), 0);
        TestDevice.settle();
        // the folder's only video deleted from its row's options menu
        ((ListView) main.findViewById(R.id.videoList)).getChildAt(0).findViewById(R.id.ivFileOptions).performClick();
        // The options icon opens a popup window whose delete entry raises a dialog, and that
        // dialog's OK button confirms the deletion.
        shadowOf(TestDevice.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvDeleteFileOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDeleteFileDialoge).performClick();
        TestDevice.settle();
        // With the folder's only video gone, the no-file label is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());

        shadowOf(main).clickMenuItem(android.R.id.home);
        TestDevice.settle();
        list = (ListView) main.findViewById(R.id.directoryList);
        list.performItemClick(list.getChildAt(row(main, "Movies")), row(main, "Movies"), 0);
        TestDevice.settle();
        // Only the background part of the reload runs here, so the count of 2 shows that the
        // earlier rows stay in the adapter until the result is posted.
        VideosScreenTest.reloadInBackground(main);
        assertEquals(2, ((ListView) main.findViewById(R.id.videoList)).getAdapter().getCount());
    }
}
