/*
 * Checks two rules against StubServer. demoRequestValidation feeds sets of fields to
 * ContactHelper.submitRequest through oops and reads the message of the "Oops!" alert: a failing
 * set shows its message and sends nothing, while a passing set shows no alert and reaches
 * StubServer's recorded requests. unknownDocumentShowsTheSessionError opens DocActivity with a
 * uuid that StubServer does not know, and expects a toast and no page loaded.
 */
package com.zalratia.StandardsApp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;
import com.zalratia.StandardsApp.app.DocActivity;
import com.zalratia.StandardsApp.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the mastery form and the document viewer rest on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndSessionRulesTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void demoRequestValidation() throws Exception {
        // A bare Activity is enough to serve as the dialog's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a teacher needs an email, not a phone
        assertEquals("Please enter an Email Address", oops(activity, "Teacher", "ada", "", "84101", "1001"));
        // other roles need a phone of ten characters or more, not an email
        assertEquals("Please enter a Phone Number", oops(activity, "Administrator", "", "123456789", "84101", "1001"));
        // the zip is asked for before the school
        assertEquals("Please enter a Zip Code.", oops(activity, "Teacher", "ada@school.example", "", "", ""));
        assertEquals("Please enter a School.", oops(activity, "Teacher", "ada@school.example", "", "84101", ""));
        // Failed validations send nothing, so StubServer has recorded no requests so far.
        assertTrue(StubServer.getDemoRequests().isEmpty());

        // The role Other passes with a ten-character phone and no email; null means that no
        // "Oops!" alert appeared.
        assertNull(oops(activity, "Other", "", "8015550100", "84101", "1001"));
        // The request is sent in the background, so the test waits for it to arrive.
        Wait.until(() -> !StubServer.getDemoRequests().isEmpty());
        assertEquals("8015550100", StubServer.getDemoRequests().get(0).get("phone"));
    }

    @Test
    public void unknownDocumentShowsTheSessionError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocActivity.class);
        intent.putExtra("uuid", "00000000-0000-4000-8000-000000000000");
        intent.putExtra("title", "Missing");
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.startUp();
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, intent).setup().get();
        // The session error is reported as a toast, and the WebView is left with no loaded URL.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid document uuid"));
        assertNull(shadowOf((WebView) doc.findViewById(R.id.content)).getLastLoadedUrl());
    }

    /** Submits the form fields and returns the message of the validation alert, or null when none was shown. */
    private static String oops(Activity activity, String role, String email, String phone, String zip, String school) throws Exception {
        // Clears earlier dialogs so that an alert from a previous call is not read as this call's
        // alert.
        ShadowAlertDialog.reset();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("role", role);
        params.put("email", email);
        params.put("phone", phone);
        params.put("zip", zip);
        params.put("school", school);
        // The success callback is ignored; a validation failure must show its alert before
        // submitRequest returns, because the alert is read right after.
        ContactHelper.submitRequest(params, activity, success -> { });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only an alert titled "Oops!" counts; any other alert also gives null.
        return alert != null && "Oops!".equals(shadowOf(alert).getTitle()) ? shadowOf(alert).getMessage().toString() : null;
    }
}
