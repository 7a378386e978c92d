package com.player.utils;

import android.graphics.Rect;
import android.view.View;

import java.util.Locale;

public class StorageDirectories {

    /**
     * Formats a duration as "mm:ss", or "hh:mm:ss" when it reaches an hour: 0 gives "00:00",
     * 65000 gives "01:05", 3725000 gives "01:02:05".
     */
    public static String MillisecondsToHoursMinutesSeconds(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits whatever the device language
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The view's bounds in screen coordinates; the popups open at its left and bottom.
     */
    public static Rect locateView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
