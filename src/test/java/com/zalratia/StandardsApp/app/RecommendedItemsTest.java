/*
 * Runs start-up against StubServer with one extra active recommended item stored there and an
 * expired item already saved in Realm. It then checks the panel, the saved items, the one-time
 * presentation of an unviewed item and the learn-more button. After that it calls DynamoHelper and
 * RecommendedItemHelper directly. Those calls check that an item matching several of the app's
 * groups is returned once, and that saving server changes keeps the local viewed flag. The same
 * Realm instance is read throughout, so results queried early reflect later writes.
 */
package com.zalratia.StandardsApp.app;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.DynamoHelper;
import com.zalratia.StandardsApp.helper.RecommendedItemHelper;
import com.zalratia.StandardsApp.model.AWSApp;
import com.zalratia.StandardsApp.model.AWSRecommendedItem;
import com.zalratia.StandardsApp.model.RecommendedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendedItemsTest {

    @Test
    public void activeItemsAreListedPresentedOnceAndMarkedViewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        Map<String, String> guide = new HashMap<String, String>();
        // The item's dates put it in its active window, and its group is android, so the app
        // should list it.
        guide.put("item_id", "rec-teacher-guide");
        guide.put("item_title", "Teacher Guide");
        guide.put("item_url", "https://www.examplesoft.example/recommended/teacher-guide");
        guide.put("item_start_date", "2016-01-04 12:00:00");
        guide.put("item_end_date", "2099-12-31 11:59:59");
        guide.put("item_app_groups", "android");
        StubServer.putItem("recommended_items", guide);
        Realm realm = Realm.getInstance(app);
        // A locally saved item whose end date is the epoch counts as expired and must be deleted
        // at start-up.
        RecommendedItem expired = realm.createObject(RecommendedItem.class);
        expired.setId("rec-expired");
        expired.setEndDate(new Date(0));

        MainActivity activity = CloudStart.start();
        // Settles once the app has started an activity, the presentation of the unviewed item.
        CloudStart.settle(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the panel lists the two active items, each learn-more button coloured from its own row
        LinearLayout panel = (LinearLayout) activity.findViewById(R.id.recItemsListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recItemsView).getVisibility());
        assertEquals(3, panel.getChildCount()); // two items and the divider between them
        // Row 0 comes from the server's own data; row 2 is the item put above.
        assertEquals("Free Webinar Series", ((TextView) panel.getChildAt(0).findViewById(R.id.recItemSummaryLabel)).getText());
        assertEquals("Teacher Guide", ((TextView) panel.getChildAt(2).findViewById(R.id.recItemSummaryLabel)).getText());
        // Row 0's button takes the colour its item carries; the item put here sets none, so row 2
        // falls back to the colour resource.
        assertEquals(Color.parseColor("#F7941E"), buttonColor(panel.getChildAt(0)));
        assertEquals(activity.getResources().getColor(R.color.recItemsSummaryLearnMoreBackgroundColor), buttonColor(panel.getChildAt(2)));
        RealmResults<RecommendedItem> saved = realm.where(RecommendedItem.class).findAll();
        assertEquals(2, saved.size()); // the expired one deleted
        Calendar start = Calendar.getInstance();
        start.setTime(realm.where(RecommendedItem.class).equalTo("id", "rec-teacher-guide").findFirst().getStartDate());
        // The stored start date is read back on a 24-hour clock in the local zone, so its hour is
        // 12.
        assertEquals(12, start.get(Calendar.HOUR_OF_DAY)); // "2016-01-04 12:00:00" is noon

        // the newest unviewed item is opened, once; its screen marks every item viewed
        Intent presented = shadowOf(app).getNextStartedActivity();
        assertEquals("rec-teacher-guide", presented.getStringExtra("recItemId"));
        // Only one item is presented: a second look finds no further started activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Building the item screen from that intent marks every saved item viewed, after which
        // getRecentUnviewedItem finds nothing.
        Robolectric.buildActivity(RecommendedItemActivity.class, presented).setup();
        assertTrue(saved.get(0).isViewed() && saved.get(1).isViewed());
        assertNull(new RecommendedItemHelper().getRecentUnviewedItem(app, realm));

        // learn more opens the item
        panel.getChildAt(0).findViewById(R.id.recItemLearnMoreButton).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Learn more starts RecommendedItemActivity, passing the row's item id as recItemId.
        assertEquals(RecommendedItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("rec-webinar-series", opened.getStringExtra("recItemId"));

        // an item sharing both of the app's groups ("ccss, android") is listed once
        AWSApp ccssAndroid = new AWSApp();
        ccssAndroid.setGroups("ccss, android");
        // The list lets the anonymous handler hand its result back to the test.
        List<ArrayList<AWSRecommendedItem>> found = new ArrayList<ArrayList<AWSRecommendedItem>>();
        new DynamoHelper().getActiveRecommendedItemsForApp(app, ccssAndroid, new DynamoHelper.DynamoHelperRecommendedItemsResponseHandler() {
            public void onSuccess(ArrayList<AWSRecommendedItem> items) { found.add(items); }
            public void onFailure() { }
        });
        CloudStart.settle(() -> !found.isEmpty());
        // Two items, not more: an item matching both ccss and android is not listed twice.
        assertEquals(2, found.get(0).size());

        // a change on the server reaches the stored item, which stays viewed
        for (AWSRecommendedItem item : found.get(0)) {
            if (item.getId().equals("rec-webinar-series")) {
                // Changes the title on the server copy only; the saved row still holds the old
                // one.
                item.setTitle("Webinar Series, Spring");
            }
        }
        // Saving matches rows by id, so the stored item takes the new title while keeping the
        // viewed flag set earlier.
        new RecommendedItemHelper().saveAWSRecommendedItems(app, found.get(0));
        RecommendedItem webinar = realm.where(RecommendedItem.class).equalTo("id", "rec-webinar-series").findFirst();
        assertEquals("Webinar Series, Spring", webinar.getTitle());
        assertTrue(webinar.isViewed());
    }

    /**
     * Reads the learn-more button's solid background colour; the background must be a
     * GradientDrawable or the cast fails.
     */
    private static int buttonColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.recItemLearnMoreButton).getBackground()).getColor().getDefaultColor();
    }
}
