/*
 * Exercises VideoPlayer as reached from MainActivity's lists, covering playback, resume, looping
 * and the on-screen controls. Each test taps a list row through open, which builds the activity
 * from the intent main started, then drives it with clicks, touch and key events and reads
 * VideoPlayer's static mediaPlayer and surfaceView. Time moves by TestDevice.pass and queued work
 * runs by settle, so checks of positions and ends depend on the clip lengths set up here. Saved
 * positions come from MainActivity.datasource, loop and brightness choices from shared
 * preferences. The package-private sideways and touch are also used by FilePlayerTest.
 */
package com.player.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** VideoPlayer opened from the lists: playback, resume, loop options and the player controls. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the Videos screen lists a.mp4 (3 s), b.mp4 (5 s), c.mkv (2 s)
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4", "Clips/c.mkv");
        // Launched before each test; open taps its lists and starts the player it asks for.
        main = TestDevice.launch(MainActivity.class);
    }

    @Test
    public void playsTheTappedVideoWithTimesControlsAndWrap() {
        // Row 1 is b.mp4, the 5 s clip.
        VideoPlayer player = open(R.id.videoList, 1).get();
        TestDevice.pass(1200);
        assertEquals("b.mp4", text(player, R.id.tvVideoName));
        // 1200 ms shows as 00:01, the leftover 200 ms being dropped.
        assertEquals("00:01", text(player, R.id.txtStartTime));
        assertEquals("00:05", text(player, R.id.txtEndTime));
        assertTrue(playing());

        // The play/pause button toggles: the first click pauses, the second resumes.
        player.findViewById(R.id.ibPlayPause).performClick();
        assertFalse(playing());
        player.findViewById(R.id.ibPlayPause).performClick();
        assertTrue(playing());
        // A double tap on the video surface toggles playback the same way.
        doubleTap(VideoPlayer.surfaceView);
        assertFalse(playing());
        TestDevice.pass(500);
        doubleTap(VideoPlayer.surfaceView);
        assertTrue(playing());

        // a tap at 60 % of the seek bar's track seeks there
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        // Measured inside the padding: with a 300 px bar and 16 px each side, 16 + 268 × 0.6 =
        // 176.8 px, and 60% of the 5000 ms clip is the 3000 ms checked below.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        TestDevice.settle();
        assertEquals(3000, VideoPlayer.mediaPlayer.getCurrentPosition(), 100);

        // the 2 s video after the bar stood at 3 s is started, as a device's player allows it
        shadowOf(VideoPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // EMULATE sends calls made in a wrong state down the error path as on a device instead of
        // ignoring them. Forward from b, row 1, gives c.mkv; again wraps to a.mp4, row 0; Backward
        // from a wraps to the last row, c.mkv.
        assertEquals("c.mkv", press(player, R.id.ibForward));
        assertTrue(playing());
        assertEquals("a.mp4", press(player, R.id.ibForward));
        assertEquals("c.mkv", press(player, R.id.ibaBackward));
        assertTrue(playing());

        // Back finishes the activity and playback stops with it.
        player.findViewById(R.id.back_button).performClick();
        assertTrue(player.isFinishing());
        assertFalse(playing());
    }

    @Test
    public void fromAFolderNextAndPreviousWrapWithinThatFolder() {
        // Opens the Folders screen from main's menu.
        shadowOf(main).clickMenuItem(R.id.action_folders);
        TestDevice.settle();
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        // The folders' order is not assumed: the row titled Movies is picked whether it is first
        // or second.
        int movies = text(folders.getChildAt(0), R.id.txtTitle).equals("Movies") ? 0 : 1;
        folders.performItemClick(folders.getChildAt(movies), movies, movies);
        TestDevice.settle();
        // Row 1 of the Movies folder is b.mp4.
        VideoPlayer player = open(R.id.videoList, 1).get();
        // the folder's list names its videos without the extension
        assertEquals("b", text(player, R.id.tvVideoName));
        // Forward from b wraps to a, not to c.mkv, which lives in Clips.
        assertEquals("a", press(player, R.id.ibForward));
        assertEquals("b", press(player, R.id.ibaBackward));
    }

    @Test
    public void leavingSavesThePositionAndTheRememberedResumeSkipsTheQuestion() {
        ActivityController<VideoPlayer> first = open(R.id.videoList, 1);
        TestDevice.pass(1500);
        // Kept so its state can still be read once the activity is gone.
        MediaPlayer played = VideoPlayer.mediaPlayer;
        // gone before any background work has run: the position is saved all the same
        first.pause().stop().destroy();
        TestDevice.settle();
        // The position is stored as a string keyed by b.mp4's full path; END is the state a player
        // reaches once released.
        assertEquals("1500", MainActivity.datasource.selectData(TestDevice.file("Movies/b.mp4").getPath()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        // A saved time makes the second open ask first: the dialog names the clip and playback
        // waits for the answer.
        ActivityController<VideoPlayer> second = open(R.id.videoList, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("b.mp4", text(dialog.findViewById(R.id.tvSongTitle)));
        assertFalse(playing());
        // Ticking the checkbox makes Resume the remembered answer; the button then plays from
        // about 1500 ms.
        dialog.findViewById(R.id.cbResumeDialoge).performClick();
        dialog.findViewById(R.id.btnResume).performClick();
        TestDevice.settle();
        assertFalse(dialog.isShowing());
        assertTrue(playing());
        assertEquals(1500, VideoPlayer.mediaPlayer.getCurrentPosition(), 100);

        // 1000 ms more of play makes the saved time 2500.
        TestDevice.pass(1000);
        leave(second);
        open(R.id.videoList, 1);
        // The latest dialog is still the old one, so the third open asked nothing and started at
        // 2500 ms.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(playing());
        assertEquals(2500, VideoPlayer.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void resumeNeedsOnePlayedSecondAndStartsOverNearTheEnd() {
        String path = TestDevice.file("Movies/a.mp4").getPath();
        ActivityController<VideoPlayer> player = open(R.id.videoList, 0);
        // 900 ms is under the one second needed, so nothing is saved.
        TestDevice.pass(900);
        leave(player);
        assertNull(MainActivity.datasource.selectData(path));

        player = open(R.id.videoList, 0);
        // No dialog has been shown in this test, since there was no saved time.
        assertNull(ShadowDialog.getLatestDialog());
        // 2000 ms clears the threshold and is saved.
        TestDevice.pass(2000);
        leave(player);
        assertEquals("2000", MainActivity.datasource.selectData(path));

        // 2000 ms is within 1.5 s of the 3 s end, so Resume plays from the start
        player = open(R.id.videoList, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnResume).performClick();
        TestDevice.settle();
        assertTrue(playing());
        // Under 1500 ms after settling shows a restart from the beginning rather than a jump to
        // 2000.
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1500);

        // the next video has no saved time, so it plays without the question
        assertEquals("b.mp4", press(player.get(), R.id.ibForward));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(playing());
    }

    @Test
    public void loopOptionsDecideWhatHappensAtTheEnd() {
        VideoPlayer player = open(R.id.videoList, 1).get();
        // Loop on: after 5100 ms the 5 s clip b is playing again from under 1000 ms.
        loopOption(player, R.id.cbLoop).performClick();
        TestDevice.pass(5100);
        assertEquals("b.mp4", text(player, R.id.tvVideoName));
        assertTrue(playing());
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);

        // Reopening the popup shows Loop still ticked.
        assertTrue(loopOption(player, R.id.cbLoop).isChecked());
        // Ticking Loop All clears the single loop, stored false under loop in the loops
        // preferences.
        loopOption(player, R.id.cbLoopAll).performClick();
        assertFalse(player.getSharedPreferences("loops", Context.MODE_PRIVATE).getBoolean("loop", true));
        // 5100 ms takes b to its end and on to c.mkv; 2100 more let the 2 s c end and wrap to a,
        // the first row.
        TestDevice.pass(5100);
        assertEquals("c.mkv", text(player, R.id.tvVideoName));
        TestDevice.pass(2100);
        assertEquals("a.mp4", text(player, R.id.tvVideoName));
        assertTrue(playing());
        assertFalse(player.isFinishing());

        // A second click on Loop All clears it, leaving neither option: a, 3 s, ends within 3100
        // ms and the player closes.
        loopOption(player, R.id.cbLoopAll).performClick();
        TestDevice.pass(3100);
        assertFalse(playing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void resizeOrientationLockDragsAndVolumeKey() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // a device has a brightness setting; the emulated one starts without
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        ActivityController<VideoPlayer> controller = open(R.id.videoList, 1);
        VideoPlayer player = controller.get();
        // paused, so that the video does not end meanwhile
        player.findViewById(R.id.ibPlayPause).performClick();

        // Six clicks run through five modes and back to the first, so the cycle has five entries.
        String[] modes = {"Fit horizontal", "Fit Vertical", "Fill", "Best Fit", "Center", "Fit horizontal"};
        for (String mode : modes) {
            player.findViewById(R.id.ibResize).performClick();
            assertEquals(mode, text(player, R.id.tvResize));
        }
        // The resize label hides within 2100 ms of the last click.
        TestDevice.pass(2100);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.tvResize).getVisibility());

        player.findViewById(R.id.ibScreenOrientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        Configuration portrait = new Configuration(player.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Portrait is delivered through configurationChange, so the second click starts from a
        // portrait configuration and asks for landscape.
        controller.configurationChange(portrait);
        player.findViewById(R.id.ibScreenOrientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // Locking hides both bars and shows only the unlock view; Back is ignored while locked,
        // and unlocking restores all three.
        player.findViewById(R.id.lock_button).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.titlebar_view).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lock_open_view).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.lock_open).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.titlebar_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lock_open_view).getVisibility());

        // dragging up half the screen's height on the right raises the volume by half its range
        View surface = VideoPlayer.surfaceView;
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(screen);
        int width = screen.x;
        int height = screen.y;
        // Right half, from 3/4 to 1/4 of the height: half the height upward. Half the 15-step
        // range is 7.5, and 3 + 7 gives the 10 checked.
        touch(surface, MotionEvent.ACTION_DOWN, width * 3 / 4f, height * 3 / 4f);
        touch(surface, MotionEvent.ACTION_MOVE, width * 3 / 4f, height / 4f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("10", text(player, R.id.tvVolume));
        touch(surface, MotionEvent.ACTION_UP, width * 3 / 4f, height / 4f);
        // The volume panel hides on release.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
        // on the left it is the brightness, 255 steps
        touch(surface, MotionEvent.ACTION_DOWN, width / 4f, height * 3 / 4f);
        touch(surface, MotionEvent.ACTION_MOVE, width / 4f, height / 4f);
        assertEquals(227, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("227", text(player, R.id.tvBrigtness));
        assertEquals(227 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        touch(surface, MotionEvent.ACTION_UP, width / 4f, height / 4f);

        // After a pause, the volume key shows the panel again; it is still up 2900 ms later and
        // gone by 3100, so it hides between the two.
        TestDevice.pass(1000);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
        assertEquals("10", text(player, R.id.tvVolume));
        TestDevice.pass(2900);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
        TestDevice.pass(200);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());

        // Unlocked now, Back finishes the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // the brightness chosen is kept for the next video
        leave(controller);
        // Stored in the brightness preferences under the key brightness.
        assertEquals(227, player.getSharedPreferences("brightness", Context.MODE_PRIVATE).getInt("brightness", -1));
        // and the user's own brightness mode is back
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void dragsStopAtTheEndsOfTheirRangesAndSidewaysDragsSeek() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        VideoPlayer player = open(R.id.videoList, 1).get();
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(screen);

        // a full-height drag is the whole range: down from 3 of 15 is 0, up from 100 of 255 is 255
        drag(VideoPlayer.surfaceView, screen.x * 3 / 4f, 0, screen.y);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0", text(player, R.id.tvVolume));
        drag(VideoPlayer.surfaceView, screen.x / 4f, screen.y, 0);
        assertEquals(255, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("255", text(player, R.id.tvBrigtness));

        // a fifth of the width to the left, on either half, goes back to the start
        TestDevice.pass(3000);
        // The same two fifth-of-width moves as in FilePlayerTest, one per half, each after 3000 ms
        // of play.
        sideways(VideoPlayer.surfaceView, screen.x * 3 / 4f, screen.x * 11 / 20f, screen.y / 2f);
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);
        TestDevice.pass(3000);
        sideways(VideoPlayer.surfaceView, screen.x * 9 / 20f, screen.x / 4f, screen.y / 2f);
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);
        // The sideways drags leave the clamped volume and brightness as they were.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(255, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // the thumb taken to the end of the bar ends the video, and with no loop the player
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        // getWidth() - 1 puts the touch at the bar's last pixel, its far right end.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        TestDevice.settle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aVideoThatCannotBeReadIsReported() {
        // Deleted after main has listed it, so the row is still there but the file cannot be read.
        TestDevice.file("Movies/b.mp4").delete();
        VideoPlayer player = open(R.id.videoList, 1).get();
        assertEquals("Unfortunately this file cannot be played!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Taps the row of the list on screen and starts the player it asked for. */
    private ActivityController<VideoPlayer> open(int listId, int row) {
        // getChildAt counts visible rows, so row must be on screen; it also serves as position and
        // id.
        ListView list = (ListView) main.findViewById(listId);
        list.performItemClick(list.getChildAt(row), row, row);
        // The intent main started is handed to a fresh controller, so the player gets the same
        // intent the list built.
        ActivityController<VideoPlayer> controller =
                Robolectric.buildActivity(VideoPlayer.class, shadowOf(main).getNextStartedActivity()).setup();
        TestDevice.settle();
        return controller;
    }

    /** Leaves the player, as Home or Back do: it saves in the background, then goes. */
    private static void leave(ActivityController<VideoPlayer> controller) {
        // Queued work runs between pause and stop; the position test also checks the save without
        // this step.
        controller.pause();
        TestDevice.settle();
        controller.stop().destroy();
    }

    private static String press(Activity player, int button) {
        // Returns the title showing once the click's queued work has run.
        player.findViewById(button).performClick();
        TestDevice.settle();
        return text(player, R.id.tvVideoName);
    }

    private static CheckBox loopOption(Activity player, int id) {
        // Each call opens the popup again and reads the box from the latest popup window.
        player.findViewById(R.id.ibLoopOptions).performClick();
        return (CheckBox) shadowOf(TestDevice.app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static boolean playing() {
        return VideoPlayer.mediaPlayer.isPlaying();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void doubleTap(View view) {
        // All four events share one down time; event times step 60 ms, so the taps span 180 ms, at
        // mid-width and 10 px from the top.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 60, actions[i], view.getWidth() / 2f, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void drag(View view, float x, float fromY, float toY) {
        // One MOVE jumps straight from fromY to toY at a fixed x.
        touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        touch(view, MotionEvent.ACTION_MOVE, x, toY);
        touch(view, MotionEvent.ACTION_UP, x, toY);
    }

    static void sideways(View view, float fromX, float toX, float y) {
        // Horizontal counterpart of drag; it settles afterwards so callers read the position once
        // queued work has run.
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
        TestDevice.settle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled after
        // dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
