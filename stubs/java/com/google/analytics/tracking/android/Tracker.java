/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker.
 * Sends nothing: every view sent by any tracker is appended to one list that tests read
 * (and may clear) through getSentViews().
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    private static final String TAG = "Tracker";

    private static final List<String> sentViews = Collections.synchronizedList(new ArrayList<String>());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String appScreen) {
        Log.d(TAG, "sendView (" + this.trackingId + "): " + appScreen);
        sentViews.add(appScreen);
    }

    /** Screen names sent so far, oldest first; the live list, shared by all trackers. */
    public static List<String> getSentViews() {
        return sentViews;
    }
}
