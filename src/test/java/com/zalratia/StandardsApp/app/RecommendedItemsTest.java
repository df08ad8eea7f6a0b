package com.zalratia.StandardsApp.app;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.RecommendedItemHelper;
import com.zalratia.StandardsApp.model.RecommendedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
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
        guide.put("item_id", "rec-teacher-guide");
        guide.put("item_title", "Teacher Guide");
        guide.put("item_url", "https://www.examplesoft.example/recommended/teacher-guide");
        guide.put("item_start_date", "2016-01-04 12:00:00");
        guide.put("item_end_date", "2099-12-31 11:59:59");
        guide.put("item_app_groups", "android");
        StubServer.putItem("recommended_items", guide);
        Realm realm = Realm.getInstance(app);
        RecommendedItem expired = realm.createObject(RecommendedItem.class);
        expired.setId("rec-expired");
        expired.setEndDate(new Date(0));

        MainActivity activity = CloudStart.start();
        CloudStart.settle(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the panel lists the two active items, each learn-more button coloured from its own row
        LinearLayout panel = (LinearLayout) activity.findViewById(R.id.recItemsListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recItemsView).getVisibility());
        assertEquals(3, panel.getChildCount()); // two items and the divider between them
        assertEquals("Free Webinar Series", ((TextView) panel.getChildAt(0).findViewById(R.id.recItemSummaryLabel)).getText());
        assertEquals("Teacher Guide", ((TextView) panel.getChildAt(2).findViewById(R.id.recItemSummaryLabel)).getText());
        assertEquals(Color.parseColor("#F7941E"), buttonColor(panel.getChildAt(0)));
        assertEquals(activity.getResources().getColor(R.color.recItemsSummaryLearnMoreBackgroundColor), buttonColor(panel.getChildAt(2)));
        RealmResults<RecommendedItem> saved = realm.where(RecommendedItem.class).findAll();
        assertEquals(2, saved.size()); // the expired one deleted

        // the newest unviewed item is opened, once; its screen marks every item viewed
        Intent presented = shadowOf(app).getNextStartedActivity();
        assertEquals("rec-teacher-guide", presented.getStringExtra("recItemId"));
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(RecommendedItemActivity.class, presented).setup();
        assertTrue(saved.get(0).isViewed() && saved.get(1).isViewed());
        assertNull(new RecommendedItemHelper().getRecentUnviewedItem(app, realm));

        // learn more opens the item
        panel.getChildAt(0).findViewById(R.id.recItemLearnMoreButton).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendedItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("rec-webinar-series", opened.getStringExtra("recItemId"));
    }

    private static int buttonColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.recItemLearnMoreButton).getBackground()).getColor().getDefaultColor();
    }
}
