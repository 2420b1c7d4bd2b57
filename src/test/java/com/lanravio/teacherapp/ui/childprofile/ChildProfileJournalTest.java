/*
 * Tests the Journal tab of a child's profile, opened through ChildProfileNotesTest.openProfile(1,
 * 6). shows searches a view tree for text, and row scrolls the timeline one position at a time to
 * find a row by text or by a view id; these two helpers are also used by ChildProfileDailyTest.
 * The first test checks seeded posts, the gallery opened by a thumbnail and the LearningActivity
 * started by the new post button, then publishes a post through it. The other two tests seed a
 * learning post dated today and use its options dialog (chooseOption) to delete or edit posts,
 * checking both the server's collections and the timeline. Each time LearningActivity is driven,
 * the profile's controller is paused and then resumed so the journal shows the change.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravio.common.ui.picturegallery.PictureGalleryActivity;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Child profile, Journal tab: the child's timeline, "new post" opening the learning post screen and its post read back,
 * a journal picture opening the gallery, and the options of today's posts deleting and editing them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileJournalTest {

    /**
     * Depth-first search: true if any TextView in the tree contains the text anywhere in its
     * string, so partial matches count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The row of the timeline that shows the text (or holds the view id), scrolled into view; null if none. */
    static View row(RecyclerView list, String text, int id) {
        // Each position is scrolled to before lookup because findViewHolderForAdapterPosition
        // returns null for positions that are not laid out, and rows that are still not laid out
        // are skipped rather than failing.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The condition is true at once, so this only gives the scroll a pass before the
            // holder is read.
            StandIn.waitFor(() -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A null text switches the search to id, so callers pass null to find a row by view id
            // and 0 as the id when searching by text.
            if (holder != null && (text != null ? shows(holder.itemView, text) : holder.itemView.findViewById(id) != null))
                return holder.itemView;
        }
        return null;
    }

    private static RecyclerView openJournal() {
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 6);
        RecyclerView list = profile.findViewById(R.id.journalPostList);
        // Waiting for at least one item makes the timeline's first load finish before a test looks
        // for rows.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0));
        return list;
    }

    @Test
    public void timelineShowsPostsNewPostOpensLearningAndPictureOpensGallery() throws ReflectiveOperationException {
        StandIn.signedIn();
        RecyclerView list = openJournal();
        assertNotNull(row(list, "We visited the library today.", 0));
        assertNotNull(row(list, "Emma retold the story of the three bears.", 0));

        // The first row holding a thumbnail is used; its click must start the gallery in journal
        // picture mode with post id 1.
        row(list, null, R.id.thumbnail).findViewById(R.id.thumbnail).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra(PictureGalleryActivity.JOURNAL_PICTURE_MODE, false));
        assertEquals(1L, gallery.getLongExtra(PictureGalleryActivity.JOURNAL_POST_ID, 0));

        ((View) list.getParent()).getRootView().findViewById(R.id.newJournalPostButton).performClick();
        Intent learning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), learning.getComponent().getClassName());
        assertNotNull(learning.getSerializableExtra("children"));

        // Published, the post shows its path by titles, not by the ids that the composer sends.
        ChildProfileNotesTest.controller.pause();
        LearningActivityTest.resetComposer();
        LearningActivity composer = Robolectric.buildActivity(LearningActivity.class, learning).setup().get();
        // The composer's data must finish loading, with its progress view gone, before an
        // objective can be ticked.
        assertTrue(StandIn.waitFor(() -> composer.getProgress().getVisibility() == View.GONE));
        LearningActivityTest.tickObjective(composer);
        LearningActivityTest.actionBar(composer, R.id.addCurr).performClick();
        LearningActivityTest.actionBar(composer, R.id.backToDaily).performClick();
        // Idling the main looper lets the step back to the daily view finish before the notes
        // field is filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) composer.findViewById(R.id.notes)).setText("Emma retold a story.");
        LearningActivityTest.actionBar(composer, R.id.saveCurr).performClick();
        assertTrue(StandIn.waitFor(composer::isFinishing));
        ChildProfileNotesTest.controller.resume();
        // A limit of 20 allows for the journal's reload after the profile resumes.
        assertTrue(StandIn.waitFor(() -> row(list, "Emma retold a story.", 0) != null, 20));
        View published = row(list, "Emma retold a story.", 0);
        assertTrue(shows(published, "Early Childhood Curriculum > Language and communication > Listening and speaking > Understands stories"));
        assertFalse(shows(published, "10>1"));
    }

    private static void chooseOption(View option, int item) {
        option.performClick();
        // Polls until a dialog exists and is showing, since the click may show it only after
        // queued work runs.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's list child at that index is passed, with the index as both position and id;
        // a child that is not laid out is passed as null.
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /** A copy of the seed's learning post, written today with the text "Emma painted today.". */
    private static JsonObject todaysLearningPost(StandInServer server) {
        JsonObject learning = server.collection("learningPosts").get(0).getAsJsonObject().deepCopy();
        learning.remove("id");
        learning.addProperty("text", "Emma painted today.");
        learning.addProperty("created", java.time.Instant.now().toString());
        return learning;
    }

    @Test
    public void optionsOfTodaysPostsDeleteThem() {
        StandInServer server = StandIn.signedIn();
        // server.add returns the stored object, from which the new id is read for the checks after
        // deletion.
        long learningId = server.add("learningPosts", todaysLearningPost(server)).get("id").getAsLong();
        RecyclerView list = openJournal();

        // Item 0 of a journal post's options deletes it, and the collection becoming empty shows
        // that the post removed was the only journal post.
        chooseOption(row(list, "We visited the library today.", 0).findViewById(R.id.option_post), 0);
        assertTrue(StandIn.waitFor(() -> server.collection("journalPosts").size() == 0));
        assertTrue(StandIn.waitFor(() -> row(list, "We visited the library today.", 0) == null, 20));

        // Item 1 of a learning post's options deletes it; item 0 opens the editor, as the edit
        // test uses.
        chooseOption(row(list, "Emma painted today.", 0).findViewById(R.id.option_journal), 1);
        assertTrue(StandIn.waitFor(() -> server.find("learningPosts", learningId) == null));
        assertTrue(StandIn.waitFor(() -> row(list, "Emma painted today.", 0) == null, 20));
    }

    @Test
    public void editOfTodaysLearningPostSavesTextGradeAndMediaAndTheJournalShowsThem() {
        StandInServer server = StandIn.signedIn();
        JsonObject learning = todaysLearningPost(server);
        for (String name : new String[]{"tree", "sun"})
            learning.getAsJsonArray("pictures").add(JsonParser.parseString("{format: 'JPEG', url: '" + server.baseUrl() + "/files/" + name + "'}"));
        long learningId = server.add("learningPosts", learning).get("id").getAsLong();
        RecyclerView list = openJournal();

        chooseOption(row(list, "Emma painted today.", 0).findViewById(R.id.option_journal), 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChildProfileNotesTest.controller.pause();
        LearningActivity edit = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        EditText notes = edit.findViewById(R.id.notes);
        // The editor must have loaded both the post's text and its two pictures before anything is
        // changed.
        assertTrue(StandIn.waitFor(() -> notes.getText().toString().equals("Emma painted today.")
                && ((RecyclerView) edit.findViewById(R.id.mediaList)).getAdapter().getItemCount() == 2));

        // The objective comes with its grade; the grade is cleared, the first picture removed, the text changed.
        View objective = ((RecyclerView) ((RecyclerView) edit.findViewById(R.id.postList)).getChildAt(0).findViewById(R.id.postTextList)).getChildAt(0);
        assertEquals("Practising", ((TextView) objective.findViewById(R.id.gradeText)).getText().toString());
        objective.findViewById(R.id.imageClearGrade).performClick();
        ((RecyclerView) edit.findViewById(R.id.mediaList)).getChildAt(0).findViewById(R.id.closePicture).performClick();
        notes.setText("Emma painted a tree.");
        edit.getSupportActionBar().getCustomView().findViewById(R.id.saveCurr).performClick();

        // The text is polled because the save reaches the server asynchronously; the other checks
        // read the stored object only once the text has arrived.
        assertTrue(StandIn.waitFor(() -> server.find("learningPosts", learningId).get("text").getAsString().equals("Emma painted a tree.")));
        JsonObject stored = server.find("learningPosts", learningId);
        JsonObject saved = stored.getAsJsonArray("learningPosts").get(0).getAsJsonObject().getAsJsonArray("objectives").get(0).getAsJsonObject();
        assertEquals(10000, saved.get("id").getAsInt());
        // isJsonNull needs the gradeId key present with a JSON null value; a missing key would
        // make get return null and throw, so the cleared grade must be sent as an explicit null.
        assertTrue(saved.get("gradeId").isJsonNull());
        assertEquals(1, stored.getAsJsonArray("pictures").size());
        assertTrue(stored.getAsJsonArray("pictures").get(0).getAsJsonObject().get("url").getAsString().endsWith("/files/sun"));

        // Back on the profile, the journal shows the edited post.
        ChildProfileNotesTest.controller.resume();
        assertTrue(StandIn.waitFor(() -> row(list, "Emma painted a tree.", 0) != null, 20));
        View edited = row(list, "Emma painted a tree.", 0);
        assertTrue(shows(edited, "Retells a short story in own words"));
        // The cleared grade must no longer appear in the edited row, although the objective's text
        // still does.
        assertFalse(shows(edited, "Practising"));
    }
}
