/*
 * Checks how MusicRetriever walks its queue, which is the static MusicRetriever.mItems list with
 * the static MusicService.position as its cursor. The test sets the position before every call, so
 * each table row stands on its own. Both directions are checked at their ends, then on an empty
 * list.
 */
package com.player.audiaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.player.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The queue's walk: next gives the item at the position and advances, both ways wrap. */
@RunWith(RobolectricTestRunner.class)
public class MusicRetrieverTest {

    @Test
    public void nextAndBackwardWrapAroundTheQueue() {
        // A null argument is enough for the walk checked here.
        MusicRetriever retriever = new MusicRetriever(null);
        MusicRetriever.mItems = new ArrayList<>();
        for (String title : new String[]{"a", "b", "c"}) {
            MusicRetriever.mItems.add(new Item(0, title, null, null, 0));
        }

        // position before, title returned, position after
        Object[][] next = {{0, "a", 1}, {1, "b", 2}, {2, "c", 0}};
        // Row {2, "c", 0} is the forward wrap: the item at the last index is returned, then the
        // position goes back to 0.
        for (Object[] row : next) {
            MusicService.position = (Integer) row[0];
            assertEquals(row[1], retriever.getNextItem().getTitle());
            assertEquals(row[2], MusicService.position);
        }
        // Going backward, the position steps back first and the item there is returned: from 2 the
        // position becomes 1 and "b" comes back, and from 0 it wraps to 2 and gives "c".
        Object[][] backward = {{2, "b", 1}, {1, "a", 0}, {0, "c", 2}};
        for (Object[] row : backward) {
            MusicService.position = (Integer) row[0];
            assertEquals(row[1], retriever.getBackwardItem().getTitle());
            assertEquals(row[2], MusicService.position);
        }

        // Both directions give null on an empty list, even though the position left by the loop
        // above is 2.
        MusicRetriever.mItems = new ArrayList<>();
        assertNull(retriever.getNextItem());
        assertNull(retriever.getBackwardItem());
    }
}
