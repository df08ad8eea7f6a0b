/*
 * On a large tablet, checks that a newer content package served by StubServer is downloaded,
 * recorded and listed. A stale downloaded2 folder is created first; afterwards the version key
 * must read 2, the new standards.json must sit under downloaded1, and downloaded2 must be gone, so
 * the update also removes a folder it doesn't use.
 */
package com.zalratia.StandardsApp.app;

import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.Standard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ContentUpdateTest {

    @Test
    public void newContentIsDownloadedAndListed() throws Exception {
        StubServer.start();
        File downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UpdateHelper");
        File unused = new File(downloads, "downloaded2/standards_resources");
        // mkdirs returns true only when it created the folders, so the test stops here if they
        // already exist or can't be made.
        assertTrue(unused.mkdirs());

        MainActivity activity = CloudStart.start();
        ListView standards = (ListView) activity.findViewById(R.id.listItemsWithSearchLayout).findViewById(R.id.itemList);
        // Waits until the list has more than one row and its first item is the updated
        // Mathematics; the null check covers the time before the pane's adapter is set.
        CloudStart.settle(() -> standards.getAdapter() != null && standards.getAdapter().getCount() > 1
                && ((Standard) standards.getAdapter().getItem(0)).getName().equals("Mathematics (Updated)"));

        assertEquals("2", CloudStart.prefs().getString("CONTENT_DOWNLOADED_VERSION_KEY", null));
        assertTrue(new File(downloads, "downloaded1/standards_resources/standards.json").exists());
        assertFalse(new File(downloads, "downloaded2").exists());
    }
}
