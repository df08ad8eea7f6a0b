/*
 * Builds the list the detail fragment pages through and the item it opens at, both from intent
 * extras, then hands them to the fragment declared in the layout. It tries three sources in order:
 * an explicit detailItems list, the leaf siblings of a resource level, and finally a one-item list
 * holding detailItem alone.
 */
package com.zalratia.StandardsApp.app;

import android.os.Bundle;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.fragment.DetailContentFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Resource;
import com.zalratia.StandardsApp.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone detail screen: the detail fragment's pager over the detailItems extra, opened at the
 * detailItem extra. A resource item comes with its resource and its parent resourceItem (null at
 * the top level) instead: the pager then holds the leaf items of that level (no link, no
 * children), the ones the list opens here. With neither the pager holds the single item.
 */
public class DetailContentActivity extends AppFragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "DetailContentActivity";

    private DetailContentFragment detailContentFragment = null;
    private DetailItem detailItem = null;
    private ArrayList<DetailItem> detailItems = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_content);

        // passed parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("detailItem")) {
                detailItem = (DetailItem) extras.get("detailItem");
            }
            // An explicit detailItems list wins even when resource extras are also present.
            if (extras.containsKey("detailItems")) {
                detailItems = (ArrayList<DetailItem>) extras.get("detailItems");
            } else if (extras.get("resource") != null) {
                ResourceItem parent = (ResourceItem) extras.get("resourceItem");
                // Uses the parent's items when a parent came with the intent, and otherwise the
                // resource's top-level items.
                List<ResourceItem> level = parent != null ? parent.getItems() : ((Resource) extras.get("resource")).getItems();
                detailItems = new ArrayList<DetailItem>();
                for (ResourceItem sibling : level) {
                    // Example: a level of A (leaf), B (has a link), C (has children) and D (leaf)
                    // gives a pager of A and D.
                    if (sibling.getLink() == null && sibling.getItems().size() == 0) {
                        detailItems.add(sibling);
                    }
                }
            }
        }

        // Covers an intent with neither a list nor a resource, so a detailItem is never paired
        // with a null list.
        if (detailItem != null && detailItems == null) {
            detailItems = new ArrayList<DetailItem>();
            detailItems.add(detailItem);
        }

        detailContentFragment = (DetailContentFragment) getSupportFragmentManager().findFragmentById(R.id.detailContentFragment);
        // With no detailItem the fragment is never filled, whatever list was built.
        if (detailItem != null) {
            detailContentFragment.updateContent(detailItem, detailItems);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        // objectives are tracked by the fragment as their pages are shown
        if (detailItem instanceof ResourceItem) {
            AnalyticsHelper.trackResourcesDetailView(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
