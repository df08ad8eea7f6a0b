/*
 * Drives the standards browser on a phone, where each level is a new activity built from the
 * intent the previous one started, and on a tablet, where MainActivity swaps panes in place. Two
 * tests hold the parse AsyncTasks by overriding the executor, tap while the data is missing, then
 * hand the tasks to the real thread pool and wait through StandardsUi.settle. The assertions rest
 * on the bundled standards data: two standards, Kindergarten under the first, and the rows and
 * colours named in the comments.
 */
package com.zalratia.StandardsApp.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.ColorHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.model.DetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: standards -> grades -> objectives -> detail (or document). */
@RunWith(RobolectricTestRunner.class)
public class BrowseStandardsTest {

    @Test
    public void phoneDrillsDownFromTheHomeList() throws Exception {
        // the parse tasks are held, so the Standards row is tapped before the data is ready
        List<Runnable> held = new ArrayList<Runnable>();
        // From here on, every AsyncTask executed is added to held instead of running, so
        // MainActivity's parse can't finish before the tap.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandardsUi.tap((ListView) main.findViewById(R.id.sectionList), 0);
        // With nothing parsed yet, the tap shows a loading dialog instead of starting
        // StandardsActivity.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        // reset restores the default executor before the held tasks are resubmitted, so AsyncTasks
        // started after this point run instead of being held too.
        ShadowPausedAsyncTask.reset();
        for (Runnable task : held) {
            // The held runnables go straight to the real thread pool, so the parse runs on
            // background threads while settle pumps the main looper for its results.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        // Waits until the tap made before the data arrived leads to a started activity, then
        // checks that the loading dialog has closed.
        StandardsUi.settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(loading.isShowing());

        // Each level is built from the intent the previous screen started, since Robolectric
        // doesn't launch started activities by itself.
        StandardsActivity standards = Robolectric.buildActivity(StandardsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StandardsUi.tap((ListView) standards.findViewById(R.id.itemList), 1); // row 0 is the search row
        GradesActivity grades = Robolectric.buildActivity(GradesActivity.class, shadowOf(standards).getNextStartedActivity()).setup().get();
        assertEquals("Mathematics", StandardsUi.text(grades.getWindow().getDecorView(), R.id.heading));
        // Row 1 is the first grade after the search row; the next screen's heading confirms it is
        // Kindergarten.
        StandardsUi.tap((ListView) grades.findViewById(R.id.itemList), 1);
        ObjectivesActivity objectives = Robolectric.buildActivity(ObjectivesActivity.class, shadowOf(grades).getNextStartedActivity()).setup().get();
        assertEquals("Kindergarten", StandardsUi.text(objectives.getWindow().getDecorView(), R.id.heading));

        // rows: search, header, K.CC.1, K.CC.4, header, K.OA.1; headers and objectives in their group's colour
        ListView list = (ListView) objectives.findViewById(R.id.itemList);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Counting and Cardinality", StandardsUi.title(list, 1));
        assertEquals("Operations and Algebraic Thinking", StandardsUi.title(list, 4));
        // Row 3 (K.CC.4) takes navy blue from its group and row 5 (K.OA.1) takes pink, and header
        // row 4 shares pink with its group, so colour follows the group, not the row type.
        assertEquals(ColorHelper.getNavyBlue(), ((TextView) StandardsUi.row(list, 3).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(ColorHelper.getPink(), ((TextView) StandardsUi.row(list, 5).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(ColorHelper.getPink(), ((TextView) StandardsUi.row(list, 4).findViewById(R.id.title)).getCurrentTextColor());

        StandardsUi.tap(list, 1); // a header opens nothing
        // getNextStartedActivity removes the intent it returns, so a null here means the header
        // tap started nothing, not that an earlier intent was left over.
        assertNull(shadowOf(objectives).getNextStartedActivity());
        StandardsUi.tap(list, 3);
        Intent detail = shadowOf(objectives).getNextStartedActivity();
        assertEquals(DetailContentActivity.class.getName(), detail.getComponent().getClassName());
        // detailItems holds 3 entries, the grade's objectives without the search row or the
        // headers, and detailItem is the tapped one.
        assertEquals("K.CC.4", ((DetailItem) detail.getSerializableExtra("detailItem")).getName());
        assertEquals(3, ((ArrayList<?>) detail.getSerializableExtra("detailItems")).size());

        StandardsUi.tap(list, 5); // K.OA.1 has a link
        Intent doc = shadowOf(objectives).getNextStartedActivity();
        // An objective with a link opens DocActivity, carrying its uuid and title, instead of the
        // detail screen.
        assertEquals(DocActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b", doc.getStringExtra("uuid"));
        assertEquals("K.OA.1", doc.getStringExtra("title"));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletDrillsDownInThePanesAndBacksUpOneLevelAtATime() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View standardsPane = main.findViewById(R.id.listItemsWithSearchLayout);
        View objectivesPane = main.findViewById(R.id.objectivesLayout);
        ListView list = (ListView) standardsPane.findViewById(R.id.itemList);
        // On the tablet the standards list sits in a pane of MainActivity; three rows means the
        // search row plus the two parsed standards.
        StandardsUi.settle(() -> list.getAdapter().getCount() == 3);

        // Row 2 is the second standard; tapping it replaces the list in the same pane with that
        // standard's grades and sets the heading.
        StandardsUi.tap(list, 2);
        assertEquals("English Language Arts", StandardsUi.text(standardsPane, R.id.heading));
        assertEquals("Kindergarten", StandardsUi.title(list, 1));
        // Tapping a grade hides the standards pane and shows the objectives pane with Grade 1's
        // rows, where row 3 is the Writing header.
        StandardsUi.tap(list, 2);
        assertEquals(View.GONE, standardsPane.getVisibility());
        assertEquals(View.VISIBLE, objectivesPane.getVisibility());
        assertEquals("Grade 1", StandardsUi.text(objectivesPane, R.id.heading));
        ListView objectives = (ListView) objectivesPane.findViewById(R.id.itemList);
        assertEquals("Writing", StandardsUi.title(objectives, 3));

        // Row 4, W.1.1, loads the details page into the detail pane's WebView, titles the pane and
        // hides the home logo.
        StandardsUi.tap(objectives, 4);
        View detailPane = main.findViewById(R.id.detailPane);
        assertEquals("W.1.1", StandardsUi.text(detailPane, R.id.heading));
        assertEquals("file:///android_asset/data/details.html", StandardsUi.lastUrl((WebView) detailPane.findViewById(R.id.content)));
        assertEquals(View.GONE, main.findViewById(R.id.homeLogoLayout).getVisibility());

        // Back in the objectives pane returns to the grade list of the same standard; back again
        // in the standards pane returns to the top level, where the heading is gone and
        // Mathematics is first again.
        objectivesPane.findViewById(R.id.backButton).performClick();
        assertEquals(View.VISIBLE, standardsPane.getVisibility());
        assertEquals(View.GONE, objectivesPane.getVisibility());
        assertEquals("English Language Arts", StandardsUi.text(standardsPane, R.id.heading));
        standardsPane.findViewById(R.id.backButton).performClick();
        assertEquals(View.GONE, standardsPane.findViewById(R.id.heading).getVisibility());
        assertEquals("Mathematics", StandardsUi.title(list, 1));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletRowTappedBeforeTheParseLeavesTheStandardsListed() throws Exception {
        // as in a new process: no standards parsed yet, and the parse tasks held
        Field parsed = DataHelper.class.getDeclaredField("standards");
        // Setting the private static field to null by reflection removes any earlier parse, so
        // this activity starts with nothing parsed.
        parsed.setAccessible(true);
        parsed.set(null, null);
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listItemsWithSearchLayout).findViewById(R.id.itemList);
        StandardsUi.tap(list, 0); // the search row is there before the data
        ShadowPausedAsyncTask.reset();
        for (Runnable task : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        // The search tap made before parsing must not keep the list from filling: it ends with the
        // search row and two standards, Mathematics first.
        StandardsUi.settle(() -> list.getAdapter().getCount() == 3);
        assertEquals("Mathematics", StandardsUi.title(list, 1));
    }
}
