/*
 * Checks start-up when the server's app_versions table has no row for this build. The app must add
 * one and turn on the site and mastery features. The clock hour is captured before and after the
 * start, so the creation stamp matches even if the hour turns during the run. The new row is then
 * found by version_id and its fields are compared.
 */
package com.zalratia.StandardsApp.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewAppVersionTest {

    @Test
    public void aVersionTheTableLacksIsRegisteredWithEverythingOn() throws Exception {
        StubServer.start();
        // Deleting this key makes the version lookup find nothing, which forces registration.
        StubServer.deleteItem("app_versions", "ccss.1.0.android");

        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH");
        String hourBefore = hour.format(new Date());
        CloudStart.start();
        // Settles once the first broadcast has been sent.
        CloudStart.settle(() -> !CloudStart.broadcasts().isEmpty());
        String hourAfter = hour.format(new Date());

        Map<String, String> registered = null;
        // Scans every row; registered stays null if none matches, and the next line then fails
        // with a NullPointerException rather than an assertion message.
        for (Map<String, String> row : StubServer.getItems("app_versions")) {
            if (row.get("version_id").equals("ccss.1.0.android")) {
                registered = row;
            }
        }
        assertEquals("3", registered.get("version_status"));
        assertEquals("1.0", registered.get("version_version"));
        assertEquals("ccss-android", registered.get("app_group_name"));
        assertEquals("android", registered.get("version_os"));
        // The first 13 characters have the same "yyyy-MM-dd HH" shape as the formatted hours.
        String created = registered.get("version_created").substring(0, 13); // on a 24-hour clock
        assertTrue(created, created.equals(hourBefore) || created.equals(hourAfter));
        assertTrue(CloudStart.prefs().getBoolean("site_enabled", false));
        assertTrue(CloudStart.prefs().getBoolean("mastery_enabled", false));
        // The first broadcast also carries masteryEnabled as true, alongside the stored
        // preference.
        assertTrue(CloudStart.broadcasts().get(0).getBooleanExtra("masteryEnabled", false));
    }
}
