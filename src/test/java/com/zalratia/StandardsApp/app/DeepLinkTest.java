package com.zalratia.StandardsApp.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.Objective;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: ccss://standard/NAME opens that objective once the standards are parsed. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Starts the app from the link; returns its loading dialog once it has closed. */
    private static Dialog startFrom(String link) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Right after setup, the latest dialog is the loading dialog; the wait ends when it
        // closes, whatever happened next.
        Dialog loading = ShadowDialog.getLatestDialog();
        StandardsUi.settle(() -> !loading.isShowing());
        return loading;
    }

    @Test
    public void phoneOpensTheObjectiveNamedByItsOriginalNameInDocActivity() throws Exception {
        startFrom("ccss://standard/CCSS.Math.Content.K.CC.B.4");
        // getNextStartedActivity removes the intent, so the null check below shows the link was
        // acted on only once.
        Intent doc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DocActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("K.CC.4", ((Objective) doc.getSerializableExtra("objective")).getName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // once

        DocActivity activity = Robolectric.buildActivity(DocActivity.class, doc).setup().get();
        WebView content = (WebView) activity.findViewById(R.id.content);
        assertEquals("K.CC.4", StandardsUi.text(activity.getWindow().getDecorView(), R.id.heading));
        // Until the page finishes loading, only the details page is loaded; finishLoading then
        // lets the activity put the objective's text in through a javascript: URL that calls
        // updateTextile.
        assertEquals("file:///android_asset/data/details.html", StandardsUi.lastUrl(content));
        StandardsUi.finishLoading(content);
        assertTrue(StandardsUi.lastUrl(content).startsWith("javascript:updateTextile('Understand the relationship"));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletOpensTheObjectiveInADialog() throws Exception {
        startFrom("ccss://standard/k.oa.1");
        // The latest alert dialog is the objective's, titled with its short name and holding a
        // WebView as its whole view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("K.OA.1", shadowOf(dialog).getTitle().toString());
        WebView content = (WebView) shadowOf(dialog).getView();
        assertEquals("file:///android_asset/data/details.html", StandardsUi.lastUrl(content));
        StandardsUi.finishLoading(content);
        assertTrue(StandardsUi.lastUrl(content).startsWith("javascript:updateTextile('Represent addition and subtraction"));
        // Nothing is started on a tablet; the dialog takes the place of DocActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unknownNameOpensNothing() throws Exception {
        Dialog loading = startFrom("ccss://standard/K.ZZ.9");
        // The loading dialog closed and is still the latest dialog, so no objective or other
        // dialog followed the unknown name.
        assertFalse(loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog()); // no dialog after it
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // DocActivity looking up a common core name it can't find closes its loading dialog
        Intent byName = new Intent(RuntimeEnvironment.getApplication(), DocActivity.class).putExtra("ccStandardName", "K.ZZ.9");
        Robolectric.buildActivity(DocActivity.class, byName).setup();
        Dialog lookup = ShadowDialog.getLatestDialog();
        // If the dialog never closes, the assertion after settle is what fails the test.
        StandardsUi.settle(() -> !lookup.isShowing());
        assertFalse(lookup.isShowing());
    }
}
