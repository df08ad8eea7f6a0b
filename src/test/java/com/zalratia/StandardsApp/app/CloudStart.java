/*
 * Shared helpers for the cloud-check tests in this package. They build MainActivity, wait for the
 * checks with a hard assertion, and read what the checks leave behind in shared preferences,
 * recorded broadcasts, the log, Realm and the home screen.
 */
package com.zalratia.StandardsApp.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.model.RecommendedItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the cloud checks: starts the launcher screen, which starts the checks once per
 * process (so one start a test class), and runs the main looper while the checks' AsyncTasks run
 * on their own threads.
 */
final class CloudStart {

    static MainActivity start() {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for at most 30 s. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Wait.until gives up quietly at its deadline, so this assertion is what turns a timeout
        // into a failure with a message.
        Wait.until(done, 30000);
        assertTrue("the cloud checks did not get there", done.getAsBoolean());
        // One more idle runs whatever the last step posted, so the assertions that follow see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the reads see only the file named prefs.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    static List<Intent> broadcasts() {
        // Robolectric records every broadcast sent through the application on its shadow, and this
        // returns that list.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    static boolean logged(String message) {
        // The message must match exactly and be logged under the AppFragmentActivity tag; extra
        // text or another tag gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppFragmentActivity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Nothing from the cloud: no flags, broadcast, items or new content. */
    static void assertAppAsItIs(MainActivity activity) {
        Application app = RuntimeEnvironment.getApplication();
        // An empty store means no flag or version was saved.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(broadcasts().isEmpty());
        // getNextStartedActivity on the application shadow shows whether anything was started from
        // the application context.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Realm.getInstance(app) opens the default Realm; zero RecommendedItem rows means none
        // were stored.
        assertEquals(0, Realm.getInstance(app).where(RecommendedItem.class).findAll().size());
        // The recommended items view stays invisible, the section list keeps all three rows, and
        // the first standard is still the bundled Mathematics, not an updated copy.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recItemsView).getVisibility());
        assertEquals(3, ((ListView) activity.findViewById(R.id.sectionList)).getAdapter().getCount());
        assertEquals("Mathematics", DataHelper.getStandards().get(0).getName());
    }
}
