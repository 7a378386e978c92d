package com.player.utils;

import android.content.Context;

import standin.BillingService;

/**
 * Asks the billing service whether the remove-ads purchase is owned and records the answer where
 * SettingsPreferences.isRemoveAds reads it.
 */
public class InAppPurchaseManager {

    public static final String REMOVE_ADS = "remove_ads";

    private static InAppPurchaseManager instance;

    private InAppPurchaseManager() {
    }

    public static synchronized InAppPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseManager();
        }
        return instance;
    }

    public void initiate(Context context) {
        boolean owned = BillingService.isPurchased(context, REMOVE_ADS);
        // commit, like the app's other settings, so the players see it at once
        context.getSharedPreferences(SettingsPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsPreferences.KEY_REMOVE_ADS, owned).commit();
    }
}
