/*
 * On a phone, a status of "1" for the version key keeps the site enabled and turns mastery off.
 * The test sees this three ways: in the stored preferences, in the extras of the first recorded
 * broadcast, and in the section list, which shrinks to two rows with Resources second.
 */
package com.zalratia.StandardsApp.app;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionStatusTest {

    @Test
    public void statusOneKeepsTheSiteAndDropsTheZalraTiaRow() throws Exception {
        StubServer.start();
        StubServer.setVersionStatus("ccss.1.0.android", "1");

        MainActivity activity = CloudStart.start();
        ListView sections = (ListView) activity.findViewById(R.id.sectionList);
        // The adapter is read only after the broadcast, once the status has been applied.
        CloudStart.settle(() -> !CloudStart.broadcasts().isEmpty());

        // Each default is the opposite of the expected value, so a missing preference or extra
        // fails its assertion.
        assertTrue(CloudStart.prefs().getBoolean("site_enabled", false));
        assertFalse(CloudStart.prefs().getBoolean("mastery_enabled", true));
        Intent status = CloudStart.broadcasts().get(0);
        assertEquals("INTENT_APP_VERSION_STATUS_UPDATED", status.getAction());
        assertTrue(status.getBooleanExtra("siteEnabled", false));
        assertFalse(status.getBooleanExtra("masteryEnabled", true));
        ListAdapter rows = sections.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Resources", rows.getItem(1));
    }
}
