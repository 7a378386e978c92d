/*
 * Launches MainActivity on a fresh device, then picks the Help item and then the About item from
 * the menu. After each pick it checks three things: the fragment in R.id.container is the matching
 * type, its first child TextView shows the matching string resource, and the activity still asks
 * for portrait.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.fragments.FragmentAbout;
import com.player.fragments.FragmentHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's Help and About items show their screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Fails unless the fragment now in the container is of the given type. It then reads the first
     * child of that fragment's root view, so it relies on that root being a ViewGroup whose child
     * 0 is a TextView.
     */
    private static String shownText(MainActivity main, Class<? extends Fragment> type) {
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(type.isInstance(shown));
        return ((TextView) ((ViewGroup) shown.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void helpAndAboutShowTheirTextInPortrait() throws Exception {
        TestDevice.setUp();
        MainActivity main = TestDevice.launch(MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_help);
        // Settling runs the main-thread work the menu click queued, so the new fragment is in the
        // container before it is read.
        TestDevice.settle();
        assertEquals(main.getString(R.string.help_text), shownText(main, FragmentHelp.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        shadowOf(main).clickMenuItem(R.id.action_about);
        TestDevice.settle();
        assertEquals(main.getString(R.string.about_text), shownText(main, FragmentAbout.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }
}
