/*
 * Drives the mastery feature end to end under Robolectric. On a phone, the home list opens a
 * separate web page screen. On a large landscape tablet, the mastery button shows an instruction
 * pager and a demo request form inside MainActivity. StubServer answers the school lookup for a
 * zip and records the form post, so the test reads the sent fields back from its request list.
 * Background work is awaited through Wait, while timed UI behaviour is driven by moving the main
 * looper's clock with advance. Recorded requests build up across tests, so the second tablet test
 * clears them after sending its own.
 */
package com.zalratia.StandardsApp.app;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;
import com.zalratia.StandardsApp.model.School;
import com.zalratia.StandardsApp.widget.SchoolArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7, mastery, run from the home screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MasteryJobTest {

    /**
     * Runs before every test, so each scenario has the server started, including the phone one
     * that sends nothing to it here.
     */
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void phoneOpensTheMasteryPage() throws Exception {
        // setup() takes the activity through create, start and resume, so the section list is
        // filled before the item click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 2 of the section list is the mastery entry; on a phone the click starts
        // MasteryActivity rather than changing the home screen, and open is then asked for that
        // activity.
        shadowOf((ListView) main.findViewById(R.id.sectionList)).performItemClick(2);
        MasteryActivity mastery = open(MasteryActivity.class);
        WebView page = (WebView) mastery.findViewById(R.id.webview);
        // The loaded URL must match exactly, including its platform and app query parameters.
        assertEquals("https://www.examplesoft.example/in-app-messaging/examplesoft/index.html?platform=android&app=ccss", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * The qualifiers give a smallest width of 800dp in landscape, which selects the layout where
     * mastery is shown inside MainActivity.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void largeTabletPlaysVideosAndSendsTheForm() throws Exception {
        // The controller is kept so lifecycle transitions can be replayed on the same activity
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Wait.startUp();
        View form = main.findViewById(R.id.masteryFormLayout);
        // The instructions and the form are checked right after this click, so both must become
        // visible synchronously on it.
        main.findViewById(R.id.masteryButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.masteryInstructionsLayout).getVisibility());
        assertEquals(View.VISIBLE, form.getVisibility());

        // a tap on the page plays its video
        ViewPager pager = (ViewPager) main.findViewById(R.id.masteryInstructionsLayout).findViewById(R.id.videoViewPager);
        // Pager pages are tagged with their position as a string, so "0" finds the first page;
        // clicking it starts VideoActivity.
        pager.findViewWithTag("0").performClick();
        VideoView video = (VideoView) open(VideoActivity.class).findViewById(R.id.videoView);
        assertEquals("https://files.vendor.example/assets/videos/nutshell832x464.m4v", shadowOf(video).getVideoURIString());
        // START shows the video was told to play, not only given its URI.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Replays the lifecycle calls MainActivity receives when the video screen is left, so the
        // pager's automatic advance is resumed through the normal path.
        controller.pause().stop().restart().start().resume(); // back from the video

        // the pager advances one page a delay while shown (a redraw at start-up may restart the delay),
        // stops when another option is chosen or it is touched
        assertEquals(0, pager.getCurrentItem());
        // Steps the clock in 500 ms slices, at most 20 times (10 s of looper time), stopping as
        // soon as page 1 shows; the first delay can be pushed back by a start-up redraw, so one
        // fixed wait could miss it.
        for (int i = 0; i < 20 && pager.getCurrentItem() == 0; i++) {
            advance(500);
        }
        assertEquals(1, pager.getCurrentItem());
        // After the first advance, 3000 ms more must leave the pager on page 1.
        advance(3000);
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.resourcesButton).performClick();
        // Waits 3600 ms, longer than the 3000 ms just checked, after choosing resources, so the
        // check covers the advance being stopped, not merely not yet due.
        advance(3600);
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.masteryButton).performClick();
        // Showing mastery again does not restart paging on its own; a synthetic ACTION_DOWN at
        // (10, 10) stamped with the current uptime is the touch that must keep the pager still.
        pager.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        advance(3600);
        assertEquals(1, pager.getCurrentItem());

        // submitting the empty form lists what is missing and sends nothing
        form.findViewById(R.id.submitButton).performClick();
        // Each missing field is on its own line, in role, phone, zip order, and only the zip line
        // ends with a period, so the message must match character for character; nothing is
        // posted, which the later count of one confirms.
        assertEquals("Please select a Role\nPlease enter a Phone Number\nPlease enter a Zip Code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // a zip the stand-in lacks leaves the form as it was; 84101 fills the school spinner
        EditText zip = (EditText) form.findViewById(R.id.zipField);
        Spinner school = (Spinner) form.findViewById(R.id.schoolField);
        View progress = form.findViewById(R.id.schoolProgressBar);
        // Setting the zip text starts a school lookup; 99999 is unknown to the server, so once the
        // progress bar hides the spinner must still be GONE.
        zip.setText("99999");
        Wait.until(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, school.getVisibility());
        zip.setText("84101");
        Wait.until(() -> school.getVisibility() == View.VISIBLE);
        // For 84101 the adapter holds 8 entries mixing plain strings (the prompt at 0, headers at
        // 1 and 4) with School objects, so getItem is cast to School only at school positions such
        // as 2 and 5.
        assertEquals(8, school.getAdapter().getCount());
        assertEquals("Select Your School", school.getAdapter().getItem(0));
        assertEquals("Matching Schools", school.getAdapter().getItem(1));
        assertEquals("Riverside Elementary", ((School) school.getAdapter().getItem(2)).school_name);
        assertEquals("Nearby Schools", school.getAdapter().getItem(4));
        assertEquals("Maple Grove High School", ((School) school.getAdapter().getItem(5)).school_name);
        // The school label and the not-listed label appear together with the spinner.
        assertEquals(View.VISIBLE, form.findViewById(R.id.schoolLabel).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.schoolNotListedLabel).getVisibility());

        // a complete form posts to the stand-in, thanks and resets
        ((EditText) form.findViewById(R.id.nameField)).setText("Ada Teacher");
        ((Spinner) form.findViewById(R.id.roleField)).setSelection(1);
        ((EditText) form.findViewById(R.id.emailField)).setText("ada@school.example");
        // Position 2 is the first matching school, whose id is later sent as "school".
        school.setSelection(2);
        form.findViewById(R.id.submitButton).performClick();
        // Waits for both the recorded request and the emptied zip field, because the form resets
        // only after the post is answered; waiting on the request alone could check the form
        // before it resets.
        Wait.until(() -> !StubServer.getDemoRequests().isEmpty() && zip.length() == 0);
        // Exactly one request: the earlier empty submit sent nothing.
        assertEquals(1, StubServer.getDemoRequests().size());
        Map<String, String> sent = StubServer.getDemoRequests().get(0);
        assertEquals("Ada Teacher", sent.get("name"));
        // The role is sent as its label for position 1, and the school as the selected School's id
        // rather than its name.
        assertEquals("Teacher", sent.get("role"));
        assertEquals("ada@school.example", sent.get("email"));
        assertEquals("84101", sent.get("zip"));
        assertEquals("1001", sent.get("school"));
        // app, source and event are fixed values added to every post, none of them typed into the
        // form.
        assertEquals("android2.0", sent.get("app"));
        assertEquals("CCSS App", sent.get("source"));
        assertEquals("android-cc-mastery", sent.get("event"));
        assertEquals("Thanks for requesting a Examplesoft demonstration!  We'll be in touch shortly.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The role spinner back at position 0 shows the form was reset after the thanks dialog.
        assertEquals(0, ((Spinner) form.findViewById(R.id.roleField)).getSelectedItemPosition());

        // the school list can be swapped for one of another length
        ((SchoolArrayAdapter) school.getAdapter()).setSchools(new ArrayList<Object>(Arrays.asList("Select Your School", "Matching Schools")));
        // A count of 2 shows the adapter reports the length of the list just set, not the previous
        // 8.
        assertEquals(2, school.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void largeTabletFormSentJustBeforeTheScreenCloses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Wait.startUp();
        main.findViewById(R.id.masteryButton).performClick();
        View form = main.findViewById(R.id.masteryFormLayout);
        Spinner school = (Spinner) form.findViewById(R.id.schoolField);
        ((EditText) form.findViewById(R.id.zipField)).setText("84101");
        Wait.until(() -> school.getVisibility() == View.VISIBLE);
        ((Spinner) form.findViewById(R.id.roleField)).setSelection(1);
        ((EditText) form.findViewById(R.id.emailField)).setText("ada@school.example");
        school.setSelection(2);
        form.findViewById(R.id.submitButton).performClick();
        controller.pause().stop().destroy(); // the reply arrives after the form has gone
        Wait.until(() -> !StubServer.getDemoRequests().isEmpty());
        // The half second after the request is recorded gives the reply time to reach the
        // destroyed activity.
        Wait.forMillis(500);
        // Clears the recorded requests, since the other tablet test expects exactly one request in
        // the list.
        StubServer.reset(); // the other test counts its own request
    }

    /**
     * Moves the main looper's clock forward by millis and runs every posted task that falls due
     * within that span.
     */
    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Shares ResourcesJobTest's way of getting the activity started by the last click; that helper
     * may wait, hence InterruptedException.
     */
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        return ResourcesJobTest.open(type);
    }
}
