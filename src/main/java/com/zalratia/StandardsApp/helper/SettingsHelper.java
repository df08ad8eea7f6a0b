/*
 * Reads the two feature flags from the private "prefs" file.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;

/**
 * Reads the flags DynamoHelper stores from the app version status. Both are on until the status
 * says otherwise.
 */
public class SettingsHelper {

    public static boolean isSiteEnabled(Context context) {
        // The true default keeps a feature on when its key was never written, such as before the
        // first status check succeeds.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("site_enabled", true);
    }

    public static boolean isMasteryEnabled(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("mastery_enabled", true);
    }
}
