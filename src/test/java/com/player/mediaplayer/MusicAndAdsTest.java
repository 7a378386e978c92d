/*
 * Checks two effects that cross screens, starting from a MainActivity launched per test. Opening a
 * video, from the Videos list or as a VIEW intent to FilePlayer, stops the music MusicService
 * plays and finishes AudioPlayer. The AudioPlayer and VideoPlayer banners show only until the
 * remove-ads purchase is granted and checked. Music and video start only through main's menu and
 * lists, via playMusic and playVideo, and the music state is read from MusicService's static
 * mPlayer and mState.
 */
package com.player.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.utils.InAppPurchaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BillingService;

/** The video players stop background music; the players' banners follow the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndAdsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Movies/a.mp4", "Music/one.mp3", "Music/two.mp3");
        // One MainActivity per test; playMusic and playVideo reach the players only through its
        // menu and lists.
        main = TestDevice.launch(MainActivity.class);
    }

    @Test
    public void startingAVideoStopsTheMusic() {
        AudioPlayer audio = playMusic(0);
        assertTrue(MusicService.mPlayer.isPlaying());
        VideoPlayer video = playVideo();
        // The service's player is gone, not just paused, and its state reads Stopped.
        assertNull(MusicService.mPlayer);
        assertEquals(MusicService.State.Stopped, MusicService.mState);
        assertTrue(audio.isFinishing());
        assertTrue(VideoPlayer.mediaPlayer.isPlaying());
        video.findViewById(R.id.back_button).performClick();

        // music again, then a video file opened from another app
        audio = playMusic(1);
        assertTrue(MusicService.mPlayer.isPlaying());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(TestDevice.file("Movies/a.mp4")))
                .setClass(TestDevice.app(), FilePlayer.class);
        // FilePlayer is built straight from the VIEW intent, bypassing main, to show the music
        // stops on this path too; settle runs queued work before the checks.
        Robolectric.buildActivity(FilePlayer.class, view).setup();
        TestDevice.settle();
        assertNull(MusicService.mPlayer);
        assertTrue(audio.isFinishing());
        assertTrue(FilePlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void bannersShowUnlessRemoveAdsIsOwned() {
        AudioPlayer audio = playMusic(0);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.adViewAudio).getVisibility());
        VideoPlayer video = playVideo();
        View banner = video.findViewById(R.id.adView);
        // The first click pauses and the banner shows while paused; the second resumes and the
        // banner goes.
        video.findViewById(R.id.ibPlayPause).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        video.findViewById(R.id.ibPlayPause).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        // the purchase check, as at the app's start
        BillingService.grantForTest(InAppPurchaseManager.REMOVE_ADS);
        // initiate rereads purchases after the grant, so the next pause, which showed the banner
        // before, now leaves it gone.
        InAppPurchaseManager.getInstance().initiate(TestDevice.app());
        video.findViewById(R.id.ibPlayPause).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        video.findViewById(R.id.back_button).performClick();
        // A new AudioPlayer after the purchase shows no banner either, unlike the first round.
        audio = playMusic(1);
        assertEquals(View.GONE, audio.findViewById(R.id.adViewAudio).getVisibility());
    }

    /** Taps a track of the Audios screen and lets MusicService start it. */
    private AudioPlayer playMusic(int row) {
        // Opens the Audios screen from main's menu; settle lets the list fill before a row is
        // read.
        shadowOf(main).clickMenuItem(R.id.action_audios);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.audioList);
        // getChildAt counts from the first visible row, so row must be on screen; the same number
        // is passed as position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        return TestDevice.next(main, AudioPlayer.class);
    }

    private VideoPlayer playVideo() {
        // The same path as playMusic through the Videos menu item, always tapping the first row,
        // the only video set up here.
        shadowOf(main).clickMenuItem(R.id.action_videos);
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.videoList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return TestDevice.next(main, VideoPlayer.class);
    }
}
