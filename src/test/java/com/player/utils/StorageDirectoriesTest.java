/*
 * Pins StorageDirectories.MillisecondsToHoursMinutesSeconds at its boundaries: seconds are
 * truncated, minutes and seconds have two digits in every case shown, and an hours field appears
 * only from 3600000 ms.
 */
package com.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duration format every list and time label shows. */
@RunWith(RobolectricTestRunner.class)
public class StorageDirectoriesTest {

    @Test
    public void formatsMinutesAndSecondsAndHoursOnlyFromAnHour() {
        assertEquals("00:00", StorageDirectories.MillisecondsToHoursMinutesSeconds(0));
        // 5999 ms shows 00:05: the leftover 999 ms are dropped, not rounded.
        assertEquals("00:05", StorageDirectories.MillisecondsToHoursMinutesSeconds(5999));
        assertEquals("01:05", StorageDirectories.MillisecondsToHoursMinutesSeconds(65000));
        assertEquals("59:59", StorageDirectories.MillisecondsToHoursMinutesSeconds(3599999));
        // 3725000 ms is 1 h 2 min 5 s, the first case past the hour.
        assertEquals("01:02:05", StorageDirectories.MillisecondsToHoursMinutesSeconds(3725000));
    }
}
