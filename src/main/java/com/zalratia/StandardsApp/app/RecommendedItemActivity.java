/*
 * Shows one recommended item, found in Realm by the recItemId extra, as a full-screen web page
 * with a loading overlay and a close button. onCreate first records viewed items through the
 * helper, then queries Realm, locks phones to portrait, and finishes at once if no item matched.
 * setupUI wires the WebView so that a finished page hides the overlay and any link containing
 * #close_modal closes the screen. updateUI then loads the item's URL.
 */
package com.zalratia.StandardsApp.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.DeviceHelper;
import com.zalratia.StandardsApp.helper.RecommendedItemHelper;
import com.zalratia.StandardsApp.model.RecommendedItem;

import io.realm.RealmQuery;
import io.realm.RealmResults;

public class RecommendedItemActivity extends AppFragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "RecommendedItemActivity";

    private WebView content;
    private View loadingView;
    private View closeButton;

    private RecommendedItem item;
    private RecommendedItemHelper itemHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommended_item);

        // update viewed items
        itemHelper = new RecommendedItemHelper();
        // Runs before the item lookup and the missing-item check, so it happens even when the
        // screen then closes.
        itemHelper.updateViewedItems(this, getRealm());

        // passed parameters
        item = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("recItemId")) {
            String itemId = extras.getString("recItemId");

            // Matches on the id field; when several rows share the id the first result is used,
            // and no match leaves item null.
            RealmQuery<RecommendedItem> query = getRealm().where(RecommendedItem.class);
            query.equalTo("id", itemId);
            RealmResults<RecommendedItem> result = query.findAll();
            if (result.size() > 0) {
                item = result.get(0);
            }
        }

        if (DeviceHelper.isPhone(this)) {
            // Only phones are locked to portrait; other devices are left free to rotate.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (item == null) {
            // The return stops onCreate before analytics and updateUI, which both read the item.
            finish();
            return;
        }

        // analytics
        AnalyticsHelper.trackRecItemFullScreen(this, item.getTitle());

        // update
        setupUI();
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Stop the analytics tracking
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceHelper.isPhone(this)) {

        } else {

        }
    }

    // UI setup

    private void setupUI() {
        content = (WebView) findViewById(R.id.content);
        content.getSettings().setJavaScriptEnabled(true);
        // A transparent background lets whatever sits behind the WebView in the layout show
        // through.
        content.setBackgroundColor(Color.TRANSPARENT);
        content.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                contentLoaded(view);
            }

            // Returning true keeps the WebView from loading the URL itself; a #close_modal link is
            // taken as a request to close, and every other URL loads in place.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "should override url loading: " + url);
                boolean override = false;
                if (url.contains("#close_modal")) {
                    closeClicked();
                    override = true;
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.d(TAG, "onPageStarted: " + url);
            }
        });

        loadingView = findViewById(R.id.loadingView);

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClicked();
            }
        });

    }

    private void updateUI() {
        // update item
        content.getSettings().setJavaScriptEnabled(true);
        // Must run after setupUI, which assigns content.
        content.loadUrl(item.getUrl());
    }

    private void contentLoaded(WebView view) {
        // GONE rather than INVISIBLE also frees the overlay's layout space; this runs on every
        // finished page, not only the first.
        loadingView.setVisibility(View.GONE);
    }

    // on click

    private void closeClicked() {
        finish();
    }

}
