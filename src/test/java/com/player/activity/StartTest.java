/*
 * Starts each test with b.mp4 and a.mp4 in Movies. It checks what the app has set up by launch:
 * the application class, the stored remove-ads flag, the Videos fragment and its first row, and
 * the folder list the application builds from storage.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.TestDevice;
import com.player.fragments.FragmentVideos;
import com.player.model.ContentItem;
import com.player.utils.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp("Movies/b.mp4", "Movies/a.mp4");
    }

    @Test
    public void launcherOpensTheVideosScreenWithAdsKept() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        // nothing was bought, so the purchase check recorded that ads stay
        assertFalse(SettingsPreferences.isRemoveAds(TestDevice.app()));

        MainActivity main = TestDevice.launch(MainActivity.class);

        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentVideos);
        ListView list = (ListView) main.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is a.mp4 although b.mp4 was copied first, so the videos are listed by name. The
        // txtSize field of a video row holds its duration as minutes and seconds.
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.txtTitle);
        TextView time = (TextView) list.getChildAt(0).findViewById(R.id.txtSize);
        assertEquals("a.mp4", title.getText().toString());
        assertEquals("00:03", time.getText().toString());
    }

    @Test
    public void applicationScanCountsAFoldersOwnVideosBesideItsSubfolders() throws Exception {
        // These files are created empty, on top of the two copied in setUp, and no activity is
        // launched, so the application's own scan is what finds them.
        for (String name : new String[]{"Movies/Zed/z.mp4", "Movies/Trips/x.mp4", "Movies/Trips/y.mkv"}) {
            TestDevice.file(name).getParentFile().mkdirs();
            assertTrue(TestDevice.file(name).createNewFile());
        }
        // A TreeMap keys the entries by folder name so the map prints in sorted order. Each value
        // is the folder's count followed by its sorted file names.
        Map<String, String> folders = new TreeMap<>();
        for (ContentItem item : ((VideoApplication) TestDevice.app()).getContentItemList()) {
            folders.put(item.getFolderName(), item.getCount() + " " + item.getVideoPaths().stream()
                    .map(path -> new File(path).getName()).sorted().collect(Collectors.toList()));
        }
        // Movies counts only its own two files and not those in Trips and Zed below it, and each
        // subfolder becomes an entry of its own.
        assertEquals("{Movies=2 [a.mp4, b.mp4], Trips=2 [x.mp4, y.mkv], Zed=1 [z.mp4]}", folders.toString());
    }
}
