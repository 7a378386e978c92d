package com.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** The Audios screen: its rows and a tap opening the player on that track. */
@RunWith(RobolectricTestRunner.class)
public class AudiosScreenTest {

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryAudioWithItsDurationAndATapOpensThePlayer() throws Exception {
        TestDevice.setUp("Music/one.mp3", "Music/two.mp3", "Movies/a.mp4");
        MainActivity main = TestDevice.launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();

        ListView list = (ListView) main.findViewById(R.id.audioList);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvAudioNoFileFound).getVisibility());
        // the media store's order, which this screen keeps
        Map<String, Integer> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list, i, R.id.txtTitle) + " " + text(list, i, R.id.txtSize), i);
        }
        assertEquals("[One 00:03, two 00:04]", rows.keySet().toString());

        int two = rows.get("two 00:04");
        list.performItemClick(list.getChildAt(two), two, two);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(two, MusicService.position);
    }
}
