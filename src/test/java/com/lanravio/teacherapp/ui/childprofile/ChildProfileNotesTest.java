/*
 * Drives the child profile's Notes tab against the server that StandIn.signedIn() resets for each
 * test. openProfile loads children, places and teachers through their AsyncTasks, makes the seed
 * teacher current, then builds ChildProfileActivity for a child id and moves its pager to the
 * requested tab. Each test waits for the notes list adapter, opens the "editNote" dialog fragment
 * from the new-note button or a list row, fills it through write, and checks the server's "notes"
 * collection by the note's id. The static controller is what lets the rotation test recreate the
 * activity while the dialog is open.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.PlaceBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.pojo.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;

/**
 * Child profile, Notes tab: the child's notes are listed; the edit dialog creates, edits and
 * deletes a note on the server and in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileNotesTest {

    /** The last profile opened, to take it through its lifecycle. */
    static ActivityController<ChildProfileActivity> controller;

    /** The profile of a child as the attendance page opens it, with the seed teacher current. */
    static ChildProfileActivity openProfile(long childId, int tab) {
        // Both loads run at once and the one wait below covers both: the child must be known and
        // there must be more than one container, so a single container does not count as loaded.
        new ChildBusiness.LoadChildrenTask().execute();
        new PlaceBusiness.LoadPlacesTask().execute();
        assertTrue(StandIn.waitFor(() -> ChildBusiness.getInstance().getChild(childId) != null && PlaceBusiness.getInstance().getContainers(false).size() > 1));
        // Teachers are loaded only after the first wait; if the seed teacher never arrives, the
        // assertTrue fails before setCurrentTeacher could be handed null.
        new TeacherBusiness.LoadTeachersTask().execute();
        assertTrue(StandIn.waitFor(() -> TeacherBusiness.getInstance().getTeacherForId(StandIn.TEACHER_ID) != null));
        TeacherBusiness.getInstance().setCurrentTeacher(TeacherBusiness.getInstance().getTeacherForId(StandIn.TEACHER_ID));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildProfileActivity.class).putExtra(ChildProfileActivity.CHILD_ID, childId);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // the static field so a test can call recreate() on it later.
        controller = Robolectric.buildActivity(ChildProfileActivity.class, intent).setup();
        ChildProfileActivity profile = controller.get();
        ((ViewPager) profile.findViewById(R.id.childProfilePager)).setCurrentItem(tab);
        // Idles so the page change, and the fragment it brings in, are done before the caller
        // looks up views.
        shadowOf(getMainLooper()).idle();
        return profile;
    }

    /**
     * Idles first so the dialog fragment's pending transaction is committed; before that the tag
     * lookup gives null and getDialog() throws NullPointerException.
     */
    private static Dialog editDialog(ChildProfileActivity profile) {
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("editNote")).getDialog();
    }

    private static void write(Dialog dialog, String title, String text) {
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) dialog.findViewById(R.id.bodyEdit)).setText(text);
        // Saving is not awaited here; callers poll the list or the server with waitFor.
        dialog.findViewById(R.id.buttonSaveNote).performClick();
    }

    @Test
    public void notesAreListedCreatedEditedAndDeleted() {
        StandInServer server = StandIn.signedIn();
        ChildProfileActivity profile = openProfile(1, 1);
        ListView notes = profile.findViewById(R.id.noteslist);
        // The seed gives child 1 exactly one note, titled "Allergy".
        assertTrue(StandIn.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1));
        assertEquals("Allergy", ((Note) notes.getAdapter().getItem(0)).getTitle());

        profile.findViewById(R.id.newNoteButton).performClick();
        write(editDialog(profile), "Nap", "Sleeps best with the blue blanket.");
        assertTrue(StandIn.waitFor(() -> notes.getAdapter().getCount() == 2));
        // The new note is expected at position 0, ahead of the seed note; its id then ties the
        // list item to the server record.
        Note created = (Note) notes.getAdapter().getItem(0);
        assertEquals("Nap", server.find("notes", created.getId()).get("title").getAsString());

        // A null view and id 0 still reach the list's item-click listener for position 0, which
        // opens the dialog on that note.
        notes.performItemClick(null, 0, 0);
        write(editDialog(profile), "Nap time", "Blue blanket.");
        assertTrue(StandIn.waitFor(() -> "Blue blanket.".equals(server.find("notes", created.getId()).get("text").getAsString())));
        // Checked only after the server shows the new text, by which time the list is expected to
        // show the new title too.
        assertEquals("Nap time", ((Note) notes.getAdapter().getItem(0)).getTitle());

        notes.performItemClick(null, 0, 0);
        editDialog(profile).findViewById(R.id.buttonDeleteNote).performClick();
        assertTrue(StandIn.waitFor(() -> notes.getAdapter().getCount() == 1));
        // find gives null once the record is gone from the collection.
        JsonObject gone = server.find("notes", created.getId());
        assertNull(gone);
    }

    @Test
    public void noteBeingEditedIsSavedAfterRotation() {
        StandInServer server = StandIn.signedIn();
        ChildProfileActivity profile = openProfile(1, 1);
        ListView notes = profile.findViewById(R.id.noteslist);
        assertTrue(StandIn.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1));
        long id = ((Note) notes.getAdapter().getItem(0)).getId();
        // Opens the dialog on the seed note and lets it attach before the activity is recreated.
        notes.performItemClick(null, 0, 0);
        editDialog(profile);
        // After recreate() the rebuilt activity must still hold the "editNote" dialog with the
        // note it was editing, since the save is checked against the seed note's id.
        write(editDialog(controller.recreate().get()), "Allergy", "Nuts and eggs.");
        assertTrue(StandIn.waitFor(() -> "Nuts and eggs.".equals(server.find("notes", id).get("text").getAsString())));
    }
}
