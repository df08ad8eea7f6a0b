/*
 * Walks the resources browser end to end under Robolectric, with StubServer started before each
 * test so that the app's network calls get answers. Robolectric only records the activities the
 * app asks to start. So on the phone each tap is followed by open, which polls the recorded
 * intents for the wanted class and then builds and sets up that activity itself. The test goes
 * down one level at a time through the activities built this way. The tablet test stays inside one
 * MainActivity and checks panes and the detail fragment instead. The offline cases clear the
 * active network and expect an "Offline" alert with nothing started.
 */
package com.zalratia.StandardsApp.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;
import com.zalratia.StandardsApp.app.fragment.DetailContentFragment;
import com.zalratia.StandardsApp.model.DetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6, resources, run from the home screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void phoneDrillsDownToDetailsAndDocuments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The section tap is made only after start-up, because a tap on Resources before the
        // resources are parsed starts nothing (see the second test).
        Wait.startUp();
        // Row 1 of the section list is Resources.
        shadowOf((ListView) main.findViewById(R.id.sectionList)).performItemClick(1);
        ResourcesActivity resources = open(ResourcesActivity.class);

        // Mathematics Resources: its items, the linked one with the table icon
        click(resources, 0);
        ResourceItemsActivity math = open(ResourceItemsActivity.class);
        assertEquals("Counting Activities", name(math, 0));
        // getView with a null convert view builds row 2 afresh, so its icon can be read without
        // the list being laid out; row 2 is the linked item, which shows the table icon.
        ImageView icon = (ImageView) list(math).getAdapter().getView(2, null, list(math)).findViewById(R.id.icon);
        assertEquals(R.drawable.icon_table, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Counting Activities -> Number Games -> Dot Cards, a leaf shown among its siblings
        click(math, 0);
        ResourceItemsActivity counting = open(ResourceItemsActivity.class);
        click(counting, 1);
        ResourceItemsActivity games = open(ResourceItemsActivity.class);
        assertEquals("Ten Frames", name(games, 0));
        click(games, 1);
        DetailContentActivity detail = open(DetailContentActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // Dot Cards has one sibling, so the pager holds two pages and opens on the tapped one, at
        // index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Progression Table (uuid): a session from the stand-in, then its viewer page
        click(math, 2);
        // Only the start of the viewer page is checked; the rest of the URL comes from the session
        // that StubServer returns.
        assertTrue(loadedUrl(open(DocActivity.class)).startsWith("https://crocodoc.com/view/"));

        // Reading Guide (plain link, no uuid) under English Language Arts Resources
        click(resources, 1);
        ResourceItemsActivity ela = open(ResourceItemsActivity.class);
        click(ela, 2);
        assertEquals("https://www.example.com/docs/reading-guide.html", loadedUrl(open(DocActivity.class)));

        // offline: the alert, and no document opened
        shadowOf((ConnectivityManager) math.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(math, 2);
        assertEquals("Offline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // assertNotStarted waits a second and then drains every recorded intent, so a late
        // DocActivity start still fails the test.
        assertNotStarted(DocActivity.class.getName());
    }

    @Test
    public void phoneResourcesTappedBeforeTheirParseOpenOnceParsed() {
        // offline, so only the home screen's parse tasks are held: standards, resources, related standards
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks are queued in held instead of being run; each remove(0).run() runs the oldest
        // one by hand, and the main looper must then be idled so that its onPostExecute reaches
        // the UI.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        held.remove(0).run(); // the standards are parsed
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.sectionList)).performItemClick(1);
        // The tap arrives while the resources are still unparsed, so nothing has been started yet.
        assertNull(shadowOf(main).peekNextStartedActivity());
        held.remove(0).run(); // then the resources
        shadowOf(Looper.getMainLooper()).idle();
        // Running the resources parse is enough for the earlier tap to be honoured, with no second
        // tap; the related standards task is never run.
        assertEquals(ResourcesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void largeTabletBrowsesInPanes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.resourcesButton).performClick();
        View top = main.findViewById(R.id.listItemsLayout);
        View items = main.findViewById(R.id.resourceItemsLayout);
        // The top list fills asynchronously, and taps made before that would hit no rows.
        Wait.until(() -> list(top).getAdapter().getCount() > 0);

        // Standards Website: a plain link, opened by the browser
        shadowOf(list(top)).performItemClick(2);
        // next discards recorded intents until one with ACTION_VIEW appears, and the link is that
        // intent's data.
        assertEquals("https://www.example.com/standards/overview.html", next(Intent.ACTION_VIEW).getDataString());

        // Mathematics Resources -> Counting Activities -> Counting to 100 in the detail pane
        shadowOf(list(top)).performItemClick(0);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Tapping Counting Activities replaces the pane's rows with its children; their row 0,
        // Counting to 100, is a leaf, so a tap on it fills the detail fragment instead of opening
        // a new level.
        shadowOf(list(items)).performItemClick(0);
        assertEquals("Number Games", ((DetailItem) list(items).getAdapter().getItem(1)).getName());
        shadowOf(list(items)).performItemClick(0);
        DetailContentFragment detail = (DetailContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.detailContentFragment);
        assertEquals("Counting to 100", detail.getTitle());

        // back to Mathematics Resources, whose Progression Table opens the document
        items.findViewById(R.id.backButton).performClick();
        assertEquals("Counting Activities", ((DetailItem) list(items).getAdapter().getItem(0)).getName());
        shadowOf(list(items)).performItemClick(2);
        // On the tablet the linked item still starts DocActivity, passing its uuid as an extra.
        assertEquals("0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d", open(DocActivity.class).getIntent().getStringExtra("uuid"));
        controller.pause().stop().restart().start().resume(); // the document closed: the same level shows again
        assertEquals("Counting Activities", ((DetailItem) list(items).getAdapter().getItem(0)).getName());

        // back to the resources
        items.findViewById(R.id.backButton).performClick();
        // Going back from the top item level hides the items pane and shows the resource list
        // again.
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.GONE, items.getVisibility());

        // offline: the alert instead of the browser
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Same plain link as before, now tapped while offline.
        shadowOf(list(top)).performItemClick(2);
        assertEquals("Offline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNotStarted(Intent.ACTION_VIEW);
    }

    /**
     * Both overloads look up R.id.itemList, one in an activity's content and the other in a tablet
     * pane.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.itemList);
    }

    private static ListView list(View pane) {
        return (ListView) pane.findViewById(R.id.itemList);
    }

    private static Intent next(String action) {
        // A one-element array is used because the lambda cannot assign a local. Each poll takes
        // the next recorded intent off the queue, so intents that don't match are discarded, not
        // kept for later.
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = intent != null && action.equals(intent.getAction()) ? intent : null;
            return found[0] != null;
        });
        // Fails with a named message if the wait ends without a match.
        assertTrue(action + " was not started", found[0] != null);
        return found[0];
    }

    /** Neither an activity of this class nor an intent with this action is started. */
    private static void assertNotStarted(String classOrAction) {
        Wait.forMillis(1000);
        // getNextStartedActivity removes what it returns, so the loop empties the queue; intents
        // with no component are checked by their action only.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(!classOrAction.equals(intent.getAction())
                    && (intent.getComponent() == null || !classOrAction.equals(intent.getComponent().getClassName())));
        }
    }

    private static String name(Activity activity, int position) {
        return ((DetailItem) list(activity).getAdapter().getItem(position)).getName();
    }

    private static void click(Activity activity, int position) {
        shadowOf(list(activity)).performItemClick(position);
    }

    private static String loadedUrl(DocActivity doc) {
        WebView web = (WebView) doc.findViewById(R.id.content);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Starts the activity of this class that the app asked for (skipping the recommended item the cloud checks may present). */
    static <T extends Activity> T open(Class<T> type) {
        // Works like next but matches on the component class; intents for other classes, such as a
        // recommended item, are consumed and dropped.
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
            return found[0] != null;
        });
        assertTrue(type.getSimpleName() + " was not started", found[0] != null);
        // setup drives the new activity through create, start and resume, using the app's own
        // intent so that its extras are available.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
