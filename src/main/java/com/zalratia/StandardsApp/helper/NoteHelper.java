/*
 * Shows a full-screen dialog for adding, editing or deleting a note tied to a detail item, stores
 * changes with Realm, and reports them to a listener. showAddNoteDialog stores the listener in an
 * instance field that saveNote and deleteNote later read, so the listener from the most recent
 * dialog call is the one notified. Each save or delete opens its own Realm instance, runs one
 * write transaction, notifies the listener, then closes the instance. Separately, a static list
 * gathers note records waiting to be imported and is shared by every instance.
 */
package com.zalratia.StandardsApp.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Note;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

@SuppressLint("NewApi")
public class NoteHelper {

    private static final String TAG = "NoteHelper";

    private static final boolean DEBUG = false;

    /**
     * Callbacks run after the write transaction commits and before the Realm instance is closed.
     */
    public interface NoteHelperListener {
        void onNoteAdded(Note note);
        void onNoteUpdated(Note note);
        void onNoteDeleted();
    }

    /**
     * This is replaced on every showAddNoteDialog call. While it is null, saves and deletes still
     * happen but nobody is notified.
     */
    private NoteHelperListener listener = null;

    public void showAddNoteDialog(final Context context, final Note note, final DetailItem item, NoteHelperListener listener) {
        this.listener = listener;
        // The full-screen theme combines with a transparent background and cleared dimming, so
        // only the note layout's own drawing is visible.
        final Dialog overlayInfo = new Dialog(context, android.R.style.Theme);
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.view_add_note);

        final EditText notes = (EditText) overlayInfo.findViewById(R.id.notesEditText);
        notes.requestFocus();
        // The soft keyboard is requested 200 ms later rather than at once, after the dialog has
        // had time to show.
        notes.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(notes, 0);
            }
        }, 200);
        if (note != null) {
            notes.setText(note.getBody());
        }

        TextView title = (TextView) overlayInfo.findViewById(R.id.titleLabel);
        if (note == null) {
            title.setText("Add Note");
        } else {
            title.setText("Edit Note");
        }

        // Locale.US fixes the month/day/two-digit-year pattern whatever the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy", Locale.US);

        TextView created = (TextView) overlayInfo.findViewById(R.id.createdLabel);
        if (note == null) {
            created.setText("Created on " + format.format(new Date()));
        } else {
            created.setText("Created on " + format.format(note.getCreated()));
        }

        View cancelButton = overlayInfo.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayInfo.dismiss();
            }
        });

        View saveButton = overlayInfo.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original note reference is passed, null for a new note, so saveNote decides
                // whether to create or update.
                saveNote(context, note, item, notes.getText().toString());
                overlayInfo.dismiss();
            }
        });

        View trashButton = overlayInfo.findViewById(R.id.trashButton);
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNote(context, note);
                overlayInfo.dismiss();
            }
        });

        // Hide trash button when creating a new note
        if (note == null) {
            // INVISIBLE keeps the button's layout space, so the other buttons do not shift for new
            // notes.
            trashButton.setVisibility(View.INVISIBLE);
        }

        WindowManager.LayoutParams params = overlayInfo.getWindow().getAttributes();
        // The window is anchored at the top-left corner with zero offsets.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        overlayInfo.show();
    }

    /**
     * When note is null, a new Realm object is created inside the transaction with a random UUID,
     * the item's name and the current time. Otherwise only the body changes. item must be non-null
     * in both cases because its name is used for the query and the log.
     */
    public void saveNote(Context context, Note note, DetailItem item, String bodyText) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        boolean newNote = false;
        if (note == null) {
            note = realm.createObject(Note.class);
            note.setId(UUID.randomUUID().toString());
            note.setDetailItemName(item.getName());
            note.setCreated(new Date());
            newNote = true;
        }
        note.setBody(bodyText);
        realm.commitTransaction();

        Vector<Note> notes = getNotes(context, item, realm);
        notes.add(note);

        if (listener != null) {
            if (newNote)
                listener.onNoteAdded(note);
            else
                listener.onNoteUpdated(note);
        }

        // The listener runs before this close, while the instance that wrote the note is still
        // open.
        realm.close();

        Log.d(TAG, "saveNote: " + item.getName() + ": " + bodyText);
    }

    /**
     * The note is found again by id in a fresh instance rather than deleted directly, so the
     * passed note may come from another Realm instance. note must be non-null.
     */
    public void deleteNote(Context context, Note note) {
        Realm realm = Realm.getInstance(context);

        RealmQuery<Note> query = realm.where(Note.class);
        query.equalTo("id", note.getId());
        Note noteToDelete = query.findFirst();

        realm.beginTransaction();
        noteToDelete.removeFromRealm();
        realm.commitTransaction();

        if (listener != null) {
            listener.onNoteDeleted();
        }

        realm.close();
    }

    /**
     * Copies every note whose detailItemName equals the item's name into a new Vector, which is
     * empty when none match. The caller owns the Realm instance and must keep it open while the
     * notes are used.
     */
    public Vector<Note> getNotes(Context context, DetailItem item, Realm realm) {
        Vector<Note> notes = new Vector<Note>();

        RealmQuery<Note> query = realm.where(Note.class);
        query.equalTo("detailItemName", item.getName());
        RealmResults<Note> result = query.findAll();
        for (Note note : result) {
            notes.add(note);
        }

        return notes;
    }

    // Code for importing notes
    private static ArrayList<ArrayList<Object>> notesToImport = null;

    /**
     * The list is created on first use. There is no duplicate check, so adding the same id twice
     * gives two entries.
     */
    public static void addNoteToImport(String noteId, String name, String detailContentId, Date created) {
        if (notesToImport == null) {
            notesToImport = new ArrayList<ArrayList<Object>>();
        }
        ArrayList<Object> note = new ArrayList<Object>();
        note.add(noteId);
        note.add(name);
        note.add(detailContentId);
        note.add(created);
        notesToImport.add(note);
    }

    /**
     * This may return null, and it returns the shared list itself, so changes made by the caller
     * affect later readers.
     */
    public static ArrayList<ArrayList<Object>> getNotesToImport() {
        return notesToImport;
    }

    /**
     * This replaces the whole pending list, and passing null clears it until the next add.
     */
    public static void setNotesToImport(ArrayList<ArrayList<Object>> notes) {
        notesToImport = notes;
    }

}
