/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GoogleAnalytics.
 * Hands out trackers that record instead of sending.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Returns a new Tracker on every call, where the library reuses one per tracking id.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
