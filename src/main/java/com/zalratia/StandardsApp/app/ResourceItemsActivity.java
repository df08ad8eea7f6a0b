/*
 * Shows one level of a resource tree: the top-level items of a resource, or the children of a
 * resource item when one is passed. A tapped item opens the document viewer if it has a link and
 * the device is online, a detail screen if it has no children, or else another instance of this
 * activity one level deeper. The resource is passed along at every step so deeper levels can still
 * get icons from it. On start it follows the shared breadcrumb back-stepping rule.
 */
package com.zalratia.StandardsApp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.fragment.ResourceItemsFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.BreadcrumbHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.model.Resource;
import com.zalratia.StandardsApp.model.ResourceItem;

import java.util.ArrayList;

public class ResourceItemsActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "ResourceItemsActivity";

    private Resource resource = null;
    private ResourceItem resourceItem = null;

    private ResourceItemsFragment resourceItemsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resource_items);

        // passed parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("resource")) {
                resource = (Resource) extras.get("resource");
            }
            if (extras.containsKey("resourceItem")) {
                resourceItem = (ResourceItem) extras.get("resourceItem");
            }
        }

        resourceItemsFragment = (ResourceItemsFragment) getSupportFragmentManager().findFragmentById(R.id.resourceItemsFragment);

        // The resource item takes priority, and its branch also reads resource for the icon, so
        // both extras are expected together.
        if (resourceItem != null) {
            resourceItemsFragment.setListIconImageResource(resource.getIconResource(resourceItem));
            resourceItemsFragment.setTitle(resourceItem.getName());
            // These casts require the item lists to be ArrayLists at runtime.
            resourceItemsFragment.setListItems((ArrayList) resourceItem.getItems());
        } else if (resource != null) {
            resourceItemsFragment.setListIconImageResource(resource.getIconResource());
            resourceItemsFragment.setTitle(resource.getName());
            resourceItemsFragment.setListItems((ArrayList) resource.getItems());
        }

        // The listener is set even when neither extra was passed and the list is empty.
        resourceItemsFragment.setListOnItemClickListener(this);

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance().activityStart(this);

        // check breadcrumb
        if (BreadcrumbHelper.getDesiredBacks() > BreadcrumbHelper.getCurBacks()) {
            // While curBacks is below desiredBacks, each start counts one more back and leaves;
            // otherwise the subject view is tracked.
            int numBacks = BreadcrumbHelper.getCurBacks();
            numBacks++;
            BreadcrumbHelper.setCurBacks(numBacks);
            super.onBackPressed();
        } else {
            // analytics
            AnalyticsHelper.trackResourcesSubjectView(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Stop the analytics tracking
    }

    // list

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // update data
        // Position is used as is, with no shift, unlike the grade and objective lists.
        ResourceItem item = (ResourceItem) resourceItemsFragment.getListItem(position);

        // The checks run in order (link, then no children, then descend), so an item with a link
        // opens as a document even if it also has children.
        if (item.getLink() != null) {
            // open file
            if (NetworkHelper.isOffline(this)) {
                // When offline, only an alert is shown and no activity starts.
                NetworkHelper.displayOfflineAlert(this);
            } else {
                // start next activity
                Intent intent = new Intent(this, DocActivity.class);
                // A non-empty uuid is preferred and opens through a viewer session in DocActivity;
                // otherwise the raw link is loaded as a URL, and an empty uuid counts as absent.
                if (item.getUuid() != null && item.getUuid().length() > 0) {
                    intent.putExtra("uuid", item.getUuid());
                } else {
                    intent.putExtra("url", item.getLink());
                }
                intent.putExtra("title", item.getName());
                startActivity(intent);
            }
        } else if (item.getItems().size() == 0) {
            // go to detail
            Intent intent = new Intent(this, DetailContentActivity.class);
            intent.putExtra("resource", resource);
            // resourceItem is the current parent, which is null at the top level, so the detail
            // screen gets the same parent this screen was opened with.
            intent.putExtra("resourceItem", resourceItem);
            intent.putExtra("detailItem", item);
            startActivity(intent);
        } else {
            // go to next resourceItem
            Intent intent = new Intent(this, ResourceItemsActivity.class);
            intent.putExtra("resource", resource);
            // The tapped item becomes the parent of the next level while the resource stays the
            // same, so each level down adds one more activity to the stack.
            intent.putExtra("resourceItem", item);
            startActivity(intent);
        }

    }

}
