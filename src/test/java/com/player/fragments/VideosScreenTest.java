/*
 * Drives the Videos screen, which MainActivity shows at launch, over files laid out by TestDevice.
 * It checks rows sorted by file name with their durations, and the no-file labels on both the
 * Videos and Audios screens when the store is empty. It also checks that the favourite star writes
 * to MainActivity.datasource and swaps its icon, that a rename reload keeps the old rows until its
 * result is posted, and that a long press opens a delete dialog instead of playing. The two
 * helpers, reloadInBackground and longPress, are package-visible so the folder and favourites
 * tests can reuse them.
 */
package com.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;

/** The Videos screen: its rows, the empty store and the favourite star. */
@RunWith(RobolectricTestRunner.class)
public class VideosScreenTest {

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryVideoSortedByNameWithItsDuration() throws Exception {
        // Files are laid out as b, c, a across two folders, and the rows must come back as a.mp4,
        // b.mp4, c.mkv, sorted by name whatever the folder.
        TestDevice.setUp("Movies/b.mp4", "Clips/c.mkv", "Movies/a.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);

        ListView list = (ListView) main.findViewById(R.id.videoList);
        // No menu item is clicked, so the video list is the screen shown at launch.
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = {{"a.mp4", "00:03"}, {"b.mp4", "00:05"}, {"c.mkv", "00:02"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(list, i, R.id.txtTitle));
            assertEquals(rows[i][1], text(list, i, R.id.txtSize));
        }
        // When rows exist the label is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());
    }

    @Test
    public void emptyMediaStoreShowsNoFileFound() throws Exception {
        // With no files the media store holds nothing.
        TestDevice.setUp();
        MainActivity main = TestDevice.launch(MainActivity.class);
        assertEquals(0, ((ListView) main.findViewById(R.id.videoList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());

        // The Audios screen has its own list and label, and both are checked separately.
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();
        assertEquals(0, ((ListView) main.findViewById(R.id.audioList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAudioNoFileFound).getVisibility());
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.videoList);
        // the first row: the icon changes on the row tapped, not on the row bound last
        ImageView star = (ImageView) list.getChildAt(0).findViewById(R.id.ivFileFavourite);
        String path = TestDevice.file("Movies/a.mp4").getPath();
        // The database is empty, so the star starts as unfavourite.
        assertEquals(R.drawable.ic_unfavourite, shadowOf(star.getDrawable()).getCreatedFromResId());

        // The click stores a favourite named after the file, "a.mp4", and switches this same
        // view's icon.
        star.performClick();
        TestDevice.settle();
        assertTrue(MainActivity.datasource.checkFavouriteOrNot(path));
        assertEquals("a.mp4", MainActivity.datasource.findAllFavuorites().get(0).getName());
        assertEquals(R.drawable.ic_favourite, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second click on the same star removes the favourite again.
        star.performClick();
        TestDevice.settle();
        assertFalse(MainActivity.datasource.checkFavouriteOrNot(path));
        assertEquals(R.drawable.ic_unfavourite, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends the reload the app sends after a rename and runs only its background part, so the
     * list is checked while the new rows have not landed yet.
     */
    static void reloadInBackground(MainActivity main) {
        // PausedExecutorService holds each task until runAll, and overrideExecutor sends AsyncTask
        // work to it.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        main.sendBroadcast(new Intent("action.ACTION_RENAME"));
        // Idling the main looper delivers the broadcast so the reload task is queued on the paused
        // worker.
        ShadowLooper.idleMainLooper();
        // runAll runs just the background step. The result is posted to the main looper and waits
        // there until the caller settles.
        worker.runAll();
    }

    @Test
    public void reloadKeepsTheRowsShownUntilItLandsAndListsAVideoWithoutDuration() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.videoList);
        // a video copied in, and a file the media store reports with no duration
        Files.copy(getClass().getResourceAsStream("/media/Clips/c.mkv"), TestDevice.file("Movies/c.mkv").toPath());
        assertTrue(TestDevice.file("Movies/new.mp4").createNewFile());

        reloadInBackground(main);
        // After the background step alone, the adapter still holds the 2 old rows.
        assertEquals(2, list.getAdapter().getCount());
        TestDevice.settle();
        // After settling, the posted result adds 2 rows, 4 in all. Sorted by name, new.mp4 comes
        // last at index 3, and its missing duration shows as "00:00".
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("new.mp4", text(list, 3, R.id.txtTitle));
        assertEquals("00:00", text(list, 3, R.id.txtSize));
    }

    /** Holds a finger on the row past the long-press timeout, then lifts it. */
    static void longPress(ListView list, int row) {
        // y is the row's vertical middle in list coordinates, and x is fixed at 10 inside the row.
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        // Both events share this down time, so they make one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The clock moves past the tap timeout plus the long-press timeout, so the list's
        // long-press check fires while the finger is still down.
        TestDevice.pass(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
        // The finger lifts only after the long press has fired, so callers can check that no tap
        // followed.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        TestDevice.settle();
    }

    @Test
    public void longPressAsksToDeleteWithoutPlaying() throws Exception {
        TestDevice.setUp("Movies/a.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);
        longPress((ListView) main.findViewById(R.id.videoList), 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Nothing was started, so the long press did not also play the row.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
