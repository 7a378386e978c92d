/*
 * Keeps a static list of items and steps through it in both directions, wrapping at each end, with
 * MusicService.position as the shared cursor. prepare or prepareDirectory fills the list first,
 * and both stepping methods return null on an empty list.
 */
package com.player.audiaPlayer;

import android.content.ContentResolver;

import com.player.fragments.FragmentAudios;
import com.player.fragments.FragmentDirectory;
import com.player.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicRetriever
{
    final String TAG = "MusicRetriever";
    ContentResolver mContentResolver;
    static public int audioPositionNo = -1;

    public static List<Item> mItems = new ArrayList<>();

    public MusicRetriever(ContentResolver cr)
    {
        mContentResolver = cr;
    }

    public static void prepare()
    {
        // Assigns the reference, so later changes to FragmentAudios.mediaFiles show up here too.
        mItems = FragmentAudios.mediaFiles;
    }

    public static void prepareDirectory()
    {
        // Appends to whatever list mItems currently refers to, which after prepare is the
        // fragment's own list.
        mItems.add(FragmentDirectory.item);
    }

    Random mRandom = new Random();

    public ContentResolver getContentResolver()
    {
        return mContentResolver;
    }

    /**
     * Returns the item at the current position and then advances. From the last index it resets to
     * 0. With 3 items: position 1 returns item 1 and moves to 2; position 2 returns item 2 and moves
     * to 0.
     */
    public Item getNextItem()
    {
        if (mItems.size() <= 0) return null;

        Item item = null;
        if (MusicService.position < mItems.size() - 1)
        {
            item = mItems.get(MusicService.position);
            MusicService.position = MusicService.position + 1;
        }
        else
        {
            item = mItems.get(MusicService.position);
            MusicService.position = 0;
        }

        return item;
    }

    public Item getBackwardItem()
    {
        if (mItems.size() <= 0) return null;

        // Unlike getNextItem, this moves first and then returns. With 3 items: position 2 moves to
        // 1 and returns item 1; position 0 moves to 2 and returns item 2.
        Item item = null;
        if (MusicService.position > 0)
        {
            item = mItems.get(MusicService.position - 1);
            MusicService.position = MusicService.position - 1;
        }
        else
        {
            MusicService.position = mItems.size() - 1;
            item = mItems.get(MusicService.position);
        }

        return item;
    }
}
