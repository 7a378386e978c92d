package com.player.utils;

import android.content.Context;

/**
 * Reads the app's settings. The remove-ads flag is written only by InAppPurchaseManager, from
 * the billing service's answer.
 */
public class SettingsPreferences {

    static final String PREFS_NAME = "settings";
    static final String KEY_REMOVE_ADS = "remove_ads";

    public static boolean isRemoveAds(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_REMOVE_ADS, false);
    }
}
