/*
 * Exercises the note dialog on a phone detail page and in the tablet detail pane. A note is added,
 * reopened through its edit link, changed and then deleted, with Realm queried after each step.
 * The WebView's last loaded URL is checked for the rendered text. The helpers reuse
 * ReadDetailTest's screen openers and page lookup. noteDialog always acts on the latest dialog, so
 * each step opens its dialog first. Rendered text appears only after StandardsUi.finishLoading,
 * once the last URL becomes the javascript: call carrying it.
 */
package com.zalratia.StandardsApp.app;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;
import com.zalratia.StandardsApp.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: add, edit and delete a note on a detail item. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Types the body into the note dialog that is showing and taps its button. */
    private static Dialog noteDialog(String title, String body, int button) {
        // Relies on the click just made having opened a dialog, because ShadowDialog hands back
        // the most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title tells an add dialog from an edit dialog, so a wrong mode fails here.
        assertEquals(title, StandardsUi.text(dialog.getWindow().getDecorView(), R.id.titleLabel));
        // A null body leaves the text as loaded; the delete steps pass null and press only the
        // trash button.
        if (body != null) {
            ((EditText) dialog.findViewById(R.id.notesEditText)).setText(body);
        }
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private static List<Note> notesOf(Realm realm, String itemName) {
        // Notes are matched by item name, which keeps notes on K.CC.4 apart from those on K.CC.1.
        return realm.where(Note.class).equalTo("detailItemName", itemName).findAll();
    }

    /** The note's edit link is followed in the page. */
    private static void tapEditLink(WebView page, Note note) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///editNote/" + note.getId());
    }

    @Test
    public void phoneNoteIsAddedEditedAndDeletedOnItsOwnPage() {
        DetailContentActivity detail = ReadDetailTest.openKcc4OnPhone();
        Realm realm = Realm.getInstance(detail);
        WebView page = ReadDetailTest.page(detail, 1);
        WebView otherPage = ReadDetailTest.page(detail, 0);

        detail.findViewById(R.id.addNoteButton).performClick();
        // On add the trash button is INVISIBLE, since there is no stored note to delete yet.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.trashButton).getVisibility());
        // The body contains double quotes: it is stored as typed but must appear as &quot; in the
        // rendered page.
        noteDialog("Add Note", "Use \"ten frames\"", R.id.saveButton);
        assertEquals(1, notesOf(realm, "K.CC.4").size());
        assertEquals("Use \"ten frames\"", notesOf(realm, "K.CC.4").get(0).getBody());
        // Page 0 belongs to K.CC.1, which gets no note from this add.
        assertEquals(0, notesOf(realm, "K.CC.1").size());
        StandardsUi.finishLoading(otherPage);
        // The neighbouring page still renders its text through updateTextile as usual.
        assertTrue(StandardsUi.lastUrl(otherPage).startsWith("javascript:updateTextile("));
        StandardsUi.finishLoading(page);
        assertTrue(StandardsUi.lastUrl(page).contains("Note Added"));
        assertTrue(StandardsUi.lastUrl(page).contains("Use &quot;ten frames&quot;"));

        // The same Note is reused for edit and delete, so its id must stay stable across the edit.
        Note note = notesOf(realm, "K.CC.4").get(0);
        tapEditLink(page, note);
        // The edit dialog opens prefilled with the stored body.
        assertEquals("Use \"ten frames\"", StandardsUi.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.notesEditText));
        noteDialog("Edit Note", "Use counters", R.id.saveButton);
        StandardsUi.finishLoading(page);
        assertTrue(StandardsUi.lastUrl(page).contains("Note Updated"));
        assertTrue(StandardsUi.lastUrl(page).contains("Use counters"));

        tapEditLink(page, note);
        noteDialog("Edit Note", null, R.id.trashButton);
        assertEquals(0, notesOf(realm, "K.CC.4").size());
        StandardsUi.finishLoading(page);
        // Once the only note is deleted, the rendered text has no notes section at all.
        assertFalse(StandardsUi.lastUrl(page).contains("notesSection"));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletNoteIsAddedEditedAndDeletedInTheDetailPane() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ReadDetailTest.openKcc1OnTablet(screen);
        View pane = main.findViewById(R.id.detailPane);
        WebView content = (WebView) pane.findViewById(R.id.content);
        StandardsUi.finishLoading(content);
        Realm realm = Realm.getInstance(main);

        pane.findViewById(R.id.addNoteButton).performClick();
        noteDialog("Add Note", "Count the class", R.id.saveButton);
        assertEquals(1, notesOf(realm, "K.CC.1").size());
        // One reload per change: after the add the count is 1.
        assertEquals(1, shadowOf(content).getReloadInvocations());
        StandardsUi.finishLoading(content);
        assertTrue(StandardsUi.lastUrl(content).contains("Note Added"));
        assertTrue(StandardsUi.lastUrl(content).contains("Count the class"));

        Note note = notesOf(realm, "K.CC.1").get(0);
        tapEditLink(content, note);
        noteDialog("Edit Note", "Count the chairs", R.id.saveButton);
        StandardsUi.finishLoading(content);
        assertTrue(StandardsUi.lastUrl(content).contains("Note Updated"));
        assertTrue(StandardsUi.lastUrl(content).contains("Count the chairs"));

        tapEditLink(content, note);
        noteDialog("Edit Note", null, R.id.trashButton);
        assertEquals(0, notesOf(realm, "K.CC.1").size());
        // Three reloads in all: add, edit and delete.
        assertEquals(3, shadowOf(content).getReloadInvocations());

        // a note added just before the screen closes: its scroll, half a second later, finds no view
        pane.findViewById(R.id.addNoteButton).performClick();
        noteDialog("Add Note", "Count the doors", R.id.saveButton);
        StandardsUi.finishLoading(content);
        // Destroying right after the load leaves the delayed scroll to run with no view.
        screen.pause().stop().destroy();
        // One second covers the half-second scroll delay, so that scroll runs while the test is
        // still going.
        Wait.forMillis(1000);
    }
}
