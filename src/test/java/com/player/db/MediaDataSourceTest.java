/*
 * Exercises MediaDataSource against the app's database, opening a fresh source before each test
 * and closing it after. It covers two stores keyed by file path: saved play positions, which are
 * created, read and updated in place, and favourites, which are added, checked, renamed, listed
 * and removed. The main path holds an apostrophe, so every query keyed on it must still match its
 * row.
 */
package com.player.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.player.TestDevice;
import com.player.model.MediaFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The saved play positions and the favourites, kept per path (paths may hold quotes). */
@RunWith(RobolectricTestRunner.class)
public class MediaDataSourceTest {

    /**
     * The apostrophe is deliberate: every lookup, update and removal below must find this exact
     * path.
     */
    private static final String PATH = "/sdcard/Movies/it's.mp4";
    private MediaDataSource source;

    /**
     * Only path, time and name are set; position rows pass a null name.
     */
    private static MediaFile media(String path, String time, String name) {
        MediaFile media = new MediaFile();
        media.setPath(path);
        media.setTime(time);
        media.setName(name);
        return media;
    }

    /**
     * Each test gets an opened source over the app context; the matching close is in tearDown.
     */
    @Before
    public void setUp() {
        source = new MediaDataSource(TestDevice.app());
        source.open();
    }

    @After
    public void tearDown() {
        source.close();
    }

    @Test
    public void savedPositionIsCreatedReadAndUpdatedInPlace() {
        // Before any create, looking up an unknown path gives null.
        assertNull(source.selectData(PATH));
        source.create(media(PATH, "1500", null));
        source.create(media("/sdcard/Movies/other.mp4", "700", null));
        assertEquals("1500", source.selectData(PATH));

        // updateData rewrites only this path's row. The other path keeps "700", and findAll still
        // counts 2, so no second row was inserted.
        source.updateData(PATH, "4200");
        assertEquals("4200", source.selectData(PATH));
        assertEquals("700", source.selectData("/sdcard/Movies/other.mp4"));
        assertEquals(2, source.findAll().size());
    }

    @Test
    public void favouritesAreAddedRenamedAndRemovedByPath() {
        assertFalse(source.checkFavouriteOrNot(PATH));
        source.addFavourite(media(PATH, "00:03", "it's.mp4"));
        source.addFavourite(media("/sdcard/b.mp4", "00:05", "b.mp4"));
        assertTrue(source.checkFavouriteOrNot(PATH));

        String renamed = "/sdcard/Movies/new.mp4";
        // The arguments are the new name, the old path and the new path. Afterwards the old path
        // is no longer a favourite, and the row takes the new path and name but keeps its time
        // "00:03".
        source.updateFavouriteFileName("new", PATH, renamed);
        assertFalse(source.checkFavouriteOrNot(PATH));
        List<MediaFile> all = source.findAllFavuorites();
        assertEquals(2, all.size());
        // The renamed row is still first, ahead of b.mp4, with two rows in all, so the rename
        // changed the row in place.
        assertEquals(renamed, all.get(0).getPath());
        assertEquals("new", all.get(0).getName());
        assertEquals("00:03", all.get(0).getTime());
        assertEquals("b.mp4", all.get(1).getName());

        // Removal goes by the current path, here the renamed one, and leaves the other favourite
        // alone.
        source.removeFavourite(renamed);
        assertFalse(source.checkFavouriteOrNot(renamed));
        assertEquals(1, source.findAllFavuorites().size());
    }
}
