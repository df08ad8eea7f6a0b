/*
 * Robolectric checks of the launcher screen: the phone section list and its logo link, the
 * response to a version-status broadcast, and the large-tablet layout with the nav bar and the
 * standards pane filled after the parse.
 */
package com.zalratia.StandardsApp.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void phoneListsTheSectionsAndTheLogoOpensTheSite() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs what setup posted to the main looper, so the adapter reflects the finished
        // start-up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView sections = (ListView) activity.findViewById(R.id.sectionList);
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals("Standards", sections.getAdapter().getItem(0));
        assertEquals("Resources", sections.getAdapter().getItem(1));
        assertEquals("ZalraTia", sections.getAdapter().getItem(2));

        // The logo click starts an ACTION_VIEW intent whose data is the site address.
        activity.findViewById(R.id.logo).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.teachercommunity.example/", site.getDataString());
    }

    @Test
    public void aStatusTurningSiteAndMasteryOffTakesBoth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric queues the broadcast on the main looper; the idle below delivers it to the
        // activity's receiver before the count is read.
        activity.sendBroadcast(new Intent("INTENT_APP_VERSION_STATUS_UPDATED").putExtra("siteEnabled", false).putExtra("masteryEnabled", false));
        shadowOf(Looper.getMainLooper()).idle();

        ListView sections = (ListView) activity.findViewById(R.id.sectionList);
        // After the broadcast with both flags false, the three sections drop to two.
        assertEquals(2, sections.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void largeTabletShowsNavBarAndStandards() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView standards = null;
        // Polls up to fifty times at 100 ms, about five seconds, until the pane's list exists and
        // has rows; the list is looked up again each round, and a null list or adapter keeps the
        // loop going.
        for (int i = 0; i < 50 && (standards == null || standards.getAdapter() == null || standards.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            standards = (ListView) activity.findViewById(R.id.listItemsWithSearchLayout).findViewById(R.id.itemList);
        }

        assertNotNull(activity.findViewById(R.id.navBarFragment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listItemsWithSearchLayout).getVisibility());
        assertEquals("Mathematics", ((com.zalratia.StandardsApp.model.Standard) standards.getAdapter().getItem(0)).getName());
        assertEquals(3, standards.getAdapter().getCount()); // the search row and two standards
    }
}
