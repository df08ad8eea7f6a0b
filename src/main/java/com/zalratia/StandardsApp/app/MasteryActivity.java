/*
 * Shows the activity_mastery layout on a screen with no title bar and reports a mastery view to
 * analytics each time it starts.
 */
package com.zalratia.StandardsApp.app;

import android.os.Bundle;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;

/**
 * Phone "ZalraTia" screen: the company's in-app page in a WebwrapperFragment.
 */
public class MasteryActivity extends AppFragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "MasteryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mastery);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Counted on every onStart, so coming back to this screen records another view.
        AnalyticsHelper.trackMasteryView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
