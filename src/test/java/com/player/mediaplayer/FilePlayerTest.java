/*
 * Starts FilePlayer the way another app does, with an ACTION_VIEW intent on a file uri, a
 * media-store uri or a uri from a registered provider. Each test checks what plays, the name and
 * end time shown, and when the activity finishes. Launches with a uri go through view, which also
 * runs queued work and lets 200 ms pass before any check. Playback is read from the static
 * FilePlayer.mediaPlayer and surfaceView rather than from the controller. Settings, shared
 * preferences and the provider are set before the launch that must see them, and gestures reuse
 * VideoPlayerTest's sideways and touch.
 */
package com.player.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.MediaScanner;

/** FilePlayer started by another app with a VIEW intent on a file or media store uri. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayerTest {

    @Before
    public void setUp() throws Exception {
        // Only a.mp4 and b.mp4 are named here; the end-time checks expect them to last 3 s and 5
        // s, and the unreadable-file test relies on Movies/gone.mp4 not being among them.
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4");
    }

    @Test
    public void playsAFileUriAndAMediaStoreUri() {
        File a = TestDevice.file("Movies/a.mp4");
        // Manual mode is written before launch so the read after pause has a known value to
        // compare with; with no setting, that read would return its -1 default.
        Settings.System.putInt(TestDevice.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        ActivityController<FilePlayer> controller = view(Uri.fromFile(a));
        assertTrue(FilePlayer.mediaPlayer.isPlaying());
        assertEquals("00:03", text(controller, R.id.txtEndTime));
        assertEquals(a.getPath(), text(controller, R.id.tvVideoName));
        // away from the screen, it no longer keeps the screen on, nor the brightness mode changed
        PowerManager.WakeLock screenOn = controller.get().mWakeLock;
        controller.pause();
        assertFalse(screenOn.isHeld());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(TestDevice.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        controller.resume();
        assertTrue(screenOn.isHeld());
        // Fully torn down before the media-store launch; the controller variable is reused for
        // that second activity.
        controller.pause().stop().destroy();

        String b = TestDevice.file("Movies/b.mp4").getPath();
        long id;
        // Looks up b.mp4's row in MediaStore by its DATA path; moveToFirst puts the cursor on the
        // match so getLong(0) reads its _ID.
        try (Cursor row = TestDevice.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?", new String[]{b}, null)) {
            row.moveToFirst();
            id = row.getLong(0);
        }
        // a Resume remembered in VideoPlayer does not stop a file from another app playing
        TestDevice.app().getSharedPreferences(FilePlayer.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("restore", true).putBoolean("resume", true).commit();
        controller = view(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id));
        assertTrue(FilePlayer.mediaPlayer.isPlaying());
        assertEquals("00:05", text(controller, R.id.txtEndTime));
        assertEquals(b, text(controller, R.id.tvVideoName));
        // the end of the video closes the player
        TestDevice.pass(4800);
        // view already let 200 ms pass, so these 4800 ms bring the total to the 5000 ms end of
        // b.mp4.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sidewaysDragsSeekAndASeekToTheEndCloses() {
        AudioManager audio = (AudioManager) TestDevice.app().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 and brightness 100 are known starting values, so the equality checks after the
        // sideways drags show those drags changed neither.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Settings.System.putInt(TestDevice.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        FilePlayer player = view(Uri.fromFile(TestDevice.file("Movies/b.mp4"))).get();
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(screen);

        // a fifth of the width to the left, on either half, goes back to the start
        TestDevice.pass(3000);
        // On the right half, from 3/4 to 11/20 of the width is a move left of 4/20, a fifth: on a
        // 480 px wide screen, 360 to 264 px, 96 px.
        VideoPlayerTest.sideways(FilePlayer.surfaceView, screen.x * 3 / 4f, screen.x * 11 / 20f, screen.y / 2f);
        assertTrue(FilePlayer.mediaPlayer.getCurrentPosition() < 1000);
        TestDevice.pass(3000);
        // The same fifth on the left half, from 9/20 to 5/20 of the width, after another 3000 ms
        // of playback.
        VideoPlayerTest.sideways(FilePlayer.surfaceView, screen.x * 9 / 20f, screen.x / 4f, screen.y / 2f);
        assertTrue(FilePlayer.mediaPlayer.getCurrentPosition() < 1000);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // the thumb taken to the end of the bar ends the video, and the player
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        // getWidth() - 1 is the last pixel column inside the bar, so the down and up land at the
        // far right of the track.
        VideoPlayerTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        VideoPlayerTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        // Settles after the release so the seek to the end, and what follows it, run before the
        // finishing check.
        TestDevice.settle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void filesItCannotReadAreReportedAndAUriWithoutAFileColumnPlaysByItsPath() {
        // gone.mp4 is not among the files set up, so this file uri points at nothing readable.
        ActivityController<FilePlayer> controller = view(Uri.fromFile(TestDevice.file("Movies/gone.mp4")));
        assertEquals("Unfortunately this file cannot be played!", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // The failed activity is torn down before the controller variable is reused.
        controller.pause().stop().destroy();
        // an intent without a file: saving its state finds no player
        Intent empty = new Intent(Intent.ACTION_VIEW).setClass(TestDevice.app(), FilePlayer.class);
        // No assertion follows: getting from create through saveInstanceState without an exception
        // is the whole check.
        Robolectric.buildActivity(FilePlayer.class, empty).setup().pause().stop().saveInstanceState(new Bundle());

        // Registers NamesOnly under the authority files.test, so content uris with that authority
        // reach its query.
        Robolectric.setupContentProvider(NamesOnly.class, "files.test");
        String a = TestDevice.file("Movies/a.mp4").getPath();
        // The file's path follows the authority directly; the provider gives only the last
        // segment, a.mp4, as display name, while the check below expects the whole path on screen.
        controller = view(Uri.parse("content://files.test" + a));
        assertTrue(FilePlayer.mediaPlayer.isPlaying());
        assertEquals(a, text(controller, R.id.tvVideoName));
    }

    /** Another app's files, its rows naming them with no file path column. */
    public static class NamesOnly extends MediaScanner.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection, arguments and order and always answers one row with a
            // single DISPLAY_NAME column, so any other column is absent; for a uri ending
            // /Movies/a.mp4 the row holds a.mp4.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
    }

    /** Starts the player as another app does, and lets it load and show its times. */
    private static ActivityController<FilePlayer> view(Uri uri) {
        // setClass targets FilePlayer directly, so the VIEW intent needs no resolution while
        // keeping its action and data.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(TestDevice.app(), FilePlayer.class);
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<FilePlayer> controller = Robolectric.buildActivity(FilePlayer.class, intent).setup();
        // Queued work runs first, then 200 ms pass, which is why the end-of-video check adds only
        // 4800 ms to reach 5000.
        TestDevice.settle();
        TestDevice.pass(200);
        return controller;
    }

    private static String text(ActivityController<FilePlayer> controller, int id) {
        // The id must name a TextView; any other view fails the cast.
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }
}
