package com.player.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** FilePlayer started by another app with a VIEW intent on a file or media store uri. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayerTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Movies/b.mp4");
    }

    @Test
    public void playsAFileUriAndAMediaStoreUri() {
        File a = TestDevice.file("Movies/a.mp4");
        ActivityController<FilePlayer> controller = view(Uri.fromFile(a));
        assertTrue(FilePlayer.mediaPlayer.isPlaying());
        assertEquals("00:03", text(controller, R.id.txtEndTime));
        assertEquals(a.getPath(), text(controller, R.id.tvVideoName));
        controller.pause().stop().destroy();

        String b = TestDevice.file("Movies/b.mp4").getPath();
        long id;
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
        assertTrue(controller.get().isFinishing());
    }

    /** Starts the player as another app does, and lets it load and show its times. */
    private static ActivityController<FilePlayer> view(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(TestDevice.app(), FilePlayer.class);
        ActivityController<FilePlayer> controller = Robolectric.buildActivity(FilePlayer.class, intent).setup();
        TestDevice.settle();
        TestDevice.pass(200);
        return controller;
    }

    private static String text(ActivityController<FilePlayer> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }
}
