/*
 * Sends Google Analytics screen views, with one static method per screen. Each method does nothing
 * when the context is null. Otherwise it fetches the tracker for GA_CODE from the GoogleAnalytics
 * singleton and sends a view name, most of them slash-prefixed paths such as "/Home". Callers pick
 * the method that matches the screen they show, and no state is kept between calls.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = AnalyticsHelper.class.getSimpleName();
    /**
     * Every method passes this same tracking ID, so all views go to one property.
     */
    private static final String GA_CODE = "YOUR_GA_TRACKING_ID";

    // track Home view
    public static void trackHomeView(Context context) {
        if (context != null) {
            // The tracker is fetched on every call rather than cached in a field, so each call
            // needs a Context.
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Home");
        }
    }

    public static void trackStandardsView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Standards");
        }
    }

    public static void trackStandardView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Standard");
        }
    }

    public static void trackGradeView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Grade");
        }
    }

    public static void trackDetailView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Detail");
        }
    }

    public static void trackMasteryView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Mastery");
        }
    }

    public static void trackResourcesView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Resources");
        }
    }

    public static void trackResourcesSubjectView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/ResourcesSubject");
        }
    }

    public static void trackResourcesDetailView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/ResourcesDetail");
        }
    }

    public static void trackSearchView(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            tracker.sendView("/Search");
        }
    }

    public static void trackRecItemFullScreen(Context context, String item) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            // The caller's string is sent unchanged as the view name, so the caller decides how
            // the item is labeled.
            tracker.sendView(item);
        }
    }

    public static void trackRecItemSlideOut(Context context) {
        if (context != null) {
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_CODE);
            // Unlike the other view names, this one has no leading slash and contains a space.
            tracker.sendView("notification dropdown");
        }
    }
}
