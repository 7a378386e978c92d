/*
 * Lays one.mp3, two.mp3 and a copy named three.mp3 in Music, opens the Audios screen and taps the
 * last row, then builds AudioPlayer from the intent that tap started. One long test then checks
 * the title, length and seek bar, a rotation, pause, horizontal and vertical drags on the artwork,
 * next and previous with wrap-around, the back intent to MainActivity, and a new tap while paused.
 * Playback runs in MusicService.mPlayer, which TestDevice creates from the intents the app starts,
 * so each step settles before that player is read.
 */
package com.player.audiaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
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

import java.nio.file.Files;
import java.util.Map;

/** Job 15: the tapped track plays in AudioPlayer through MusicService, driven by its controls. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Track lengths in milliseconds, keyed by shown title; the seek bar's max must equal the entry
     * for the playing track, and three has the same length as two because it is a copy.
     */
    private static final Map<String, Integer> MILLIS = Map.of("One", 3168, "two", 4176, "three", 4176);

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Music/one.mp3", "Music/two.mp3");
        // a third track (two.mp3 has no title tag, so it shows as "three"): next and previous differ
        Files.copy(TestDevice.file("Music/two.mp3").toPath(), TestDevice.file("Music/three.mp3").toPath());
    }

    @Test
    public void tappedTrackPlaysAndIsControlled() {
        MainActivity main = TestDevice.launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.audioList);
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = text(list.getChildAt(i), R.id.txtTitle);
        }
        String lastTime = text(list.getChildAt(2), R.id.txtSize);
        // Position and id are both the row index, as the list would report a tap on row 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ActivityController<AudioPlayer> controller =
                Robolectric.buildActivity(AudioPlayer.class, shadowOf(main).getNextStartedActivity()).setup();
        TestDevice.settle();
        AudioPlayer player = controller.get();
        View page = player.getWindow().getDecorView();
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBarAudio);

        // the last row plays itself, not the first
        assertEquals(titles[2], text(page, R.id.tvAudioSongTitle));
        assertEquals(lastTime, text(page, R.id.tvEndTimeAudio));
        assertEquals((int) MILLIS.get(titles[2]), bar.getMax());
        // After 1.5 s of main-thread time the start label reads 00:01 and the bar has passed 1000
        // ms.
        TestDevice.pass(1500);
        assertEquals("00:01", text(page, R.id.tvStartTimeAudio));
        assertTrue(bar.getProgress() >= 1000);
        // turning the device keeps the track playing on
        Configuration turned = new Configuration(player.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape flag plus swapped width and height in dp make the configuration a turned
        // device reports.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = player.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        TestDevice.settle();
        assertEquals(titles[2], text(page, R.id.tvAudioSongTitle));
        // The player keeps its position across the change, so at least the 1500 ms already played.
        assertTrue(MusicService.mPlayer.getCurrentPosition() >= 1500);

        player.findViewById(R.id.ibPlayPause).performClick();
        TestDevice.settle();
        int paused = bar.getProgress();
        // While paused, a further second passing must leave the bar where it was.
        TestDevice.pass(1000);
        assertFalse(MusicService.mPlayer.isPlaying());
        assertEquals(paused, bar.getProgress());

        // a short drag to the right: 1% of the width is a second
        View art = player.findViewById(R.id.ivAudioSongThumbnail);
        int width = player.getWindowManager().getDefaultDisplay().getWidth();
        int height = player.getWindowManager().getDefaultDisplay().getHeight();
        // width / 100 + 1 pixels is just over 1% of the width, so the seek moves exactly 1000 ms
        // from the paused position.
        drag(art, width / 100 + 1, 0);
        assertEquals(paused + 1000, bar.getProgress());
        assertEquals(paused + 1000, MusicService.mPlayer.getCurrentPosition());
        // half the height upwards: half the volume range
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Dragging up by half the display height must raise the music stream by half its maximum,
        // with integer division.
        drag(art, 0, -height / 2);
        assertEquals(volume + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.ibPlayPause).performClick();
        TestDevice.settle();
        assertTrue(MusicService.mPlayer.isPlaying());

        // next from the last wraps to the first, previous from the first to the last
        String[] expected = {titles[0], titles[2], titles[1]};
        // Forward from row 2 wraps to row 0, backward from row 0 wraps to row 2, and backward
        // again reaches row 1.
        int[] buttons = {R.id.ibForward, R.id.ibaBackward, R.id.ibaBackward};
        for (int i = 0; i < buttons.length; i++) {
            player.findViewById(buttons[i]).performClick();
            TestDevice.settle();
            assertEquals(expected[i], text(page, R.id.tvAudioSongTitle));
            assertTrue(MusicService.mPlayer.isPlaying());
        }

        player.onBackPressed();
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back starts MainActivity with the int extra "fragment" set to 3.
        assertEquals(3, back.getIntExtra("fragment", 0));

        // after a pause, a tap on a row plays that row's track, not the paused one
        player.findViewById(R.id.ibPlayPause).performClick();
        TestDevice.settle();
        // A tap on row 0 while paused must start that track from its beginning, less than a second
        // in.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // TestDevice.next builds the AudioPlayer that main started, and fails if another activity
        // was started instead.
        page = TestDevice.next(main, AudioPlayer.class).getWindow().getDecorView();
        assertEquals(titles[0], text(page, R.id.tvAudioSongTitle));
        assertTrue(MusicService.mPlayer.isPlaying());
        assertTrue(MusicService.mPlayer.getCurrentPosition() < 1000);
    }

    /** A touch on the view that moves by (dx, dy) from the left half of the screen. */
    private static void drag(View view, int dx, int dy) {
        float x = 20, y = 200;
        // The down, move and up events are 10 ms apart, and the move and up events share the end
        // point, so the view sees one straight drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Settling after the up event lets the seek or volume change the gesture caused take
        // effect before it is checked.
        TestDevice.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
