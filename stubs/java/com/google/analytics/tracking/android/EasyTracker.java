/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker.
 * Sends nothing; activity start and stop are only logged.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    /**
     * This stub only logs, while the library's activityStart can send a screen view.
     */
    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + activity.getClass().getSimpleName());
    }
}
