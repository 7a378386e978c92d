package com.player.audiaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.MusicService.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;

/** Job 16: unplugging and the media keys, as broadcasts, drive the music that plays. */
@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Music/one.mp3", "Music/two.mp3");
        // a third track (two.mp3 has no title tag, so it shows as "three"): next and previous differ
        Files.copy(TestDevice.file("Music/two.mp3").toPath(), TestDevice.file("Music/three.mp3").toPath());
    }

    @Test
    public void noisyAndMediaKeysDriveTheMusic() throws Exception {
        MainActivity main = TestDevice.launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.audioList);
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString();
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        AudioPlayer player = TestDevice.next(main, AudioPlayer.class);
        TextView title = (TextView) player.findViewById(R.id.tvAudioSongTitle);
        ImageButton button = (ImageButton) player.findViewById(R.id.ibPlayPause);

        // rewind starts the track over
        TestDevice.pass(1500);
        broadcast(key(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.ACTION_DOWN));
        assertEquals(0, MusicService.mPlayer.getCurrentPosition());

        // broadcast, state of the music after it, row of the track on screen
        Object[][] table = {
                {new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY), State.Paused, 0},
                {key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN), State.Playing, 0},
                {key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN), State.Paused, 0},
                {key(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN), State.Playing, 0},
                // a key's release does nothing: each press acts once
                {key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_UP), State.Playing, 0},
                {key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN), State.Paused, 0},
                {key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN), State.Playing, 1},
                {key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN), State.Playing, 0},
                {key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN), State.Stopped, 0},
        };
        for (Object[] row : table) {
            broadcast((Intent) row[0]);
            String what = ((Intent) row[0]).getAction() + " " + ((Intent) row[0]).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(what, row[1], MusicService.mState);
            assertEquals(what, titles[(Integer) row[2]], title.getText().toString());
            assertEquals(what, row[1] == State.Playing, MusicService.mPlayer.isPlaying());
            // the screen's play/pause button follows the music
            assertEquals(what, row[1] == State.Playing, AudioPlayer.isPlaying);
            assertEquals(what, row[1] == State.Playing ? R.drawable.ic_pause : R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // the play/pause key pressed while the player's screen has focus toggles the music too
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        TestDevice.settle();
        assertEquals(State.Playing, MusicService.mState);
    }

    /** As the system delivers a broadcast to the receiver the manifest declares for it. */
    private static void broadcast(Intent intent) throws Exception {
        List<ResolveInfo> receivers = TestDevice.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(TestDevice.app(), intent);
        TestDevice.settle();
    }

    private static Intent key(int code, int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }
}
