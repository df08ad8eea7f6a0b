/*
 * Sets the status for "ccss.1.0.android" to "1" on StubServer and starts the app through
 * CloudStart on a large landscape tablet. Once the status broadcast has been recorded, it checks
 * that the mastery button is INVISIBLE rather than GONE, so the button still takes up its space in
 * the layout.
 */
package com.zalratia.StandardsApp.app;

import android.view.View;

import com.zalratia.StandardsApp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class VersionStatusTabletTest {

    @Test
    public void statusOneHidesTheMasteryButton() throws Exception {
        StubServer.start();
        StubServer.setVersionStatus("ccss.1.0.android", "1");

        MainActivity activity = CloudStart.start();
        CloudStart.settle(() -> !CloudStart.broadcasts().isEmpty());

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.masteryButton).getVisibility());
    }
}
