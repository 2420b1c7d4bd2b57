/*
 * Robolectric tests of the journal post screen, opened from drawer item 3 of the main activity
 * while signed in to the local server. Each test counts the server's journalPosts, fills in the
 * form and presses send. A post with a ticked child adds exactly one post and finishes the screen.
 * A post without a child only shows a toast.
 */
package com.lanravio.teacherapp.ui.newjournalpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * New journal post from the drawer: the ticked child and the text are posted to the server; with
 * no child ticked the post is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NewJournalPostActivityTest {

    /**
     * The screen is built from the intent the drawer item recorded, since Robolectric does not
     * launch it.
     */
    private NewJournalPostActivity open() {
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewJournalPostActivity.class, open).setup().get();
    }

    @Test
    public void postsTheTextForTheTickedChild() {
        StandInServer server = StandIn.signedIn();
        int before = server.collection("journalPosts").size();
        NewJournalPostActivity activity = open();
        ListView children = activity.findViewById(R.id.journalPostChildren);
        // The child's row is found by matching the adapter's item text.
        int emma = -1;
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            if ("Emma Virtanen".equals(children.getAdapter().getItem(i)))
                emma = i;
        }
        children.setItemChecked(emma, true);
        ((EditText) activity.findViewById(R.id.journalPostText)).setText("We built a snow fort.");
        activity.findViewById(R.id.journalPostSend).performClick();

        assertTrue(StandIn.waitFor(() -> server.collection("journalPosts").size() == before + 1));
        // The new post is appended, so it sits at the old size as its index.
        JsonObject post = server.collection("journalPosts").get(before).getAsJsonObject();
        assertEquals("We built a snow fort.", post.get("text").getAsString());
        // The post's children array holds ids; the ticked child's id is 1.
        assertEquals(1L, post.getAsJsonArray("children").get(0).getAsLong());
        // The activity finishes only after the post succeeds, so the poll waits for it.
        assertTrue(StandIn.waitFor(activity::isFinishing));
    }

    @Test
    public void postWithoutChildIsRefused() {
        StandInServer server = StandIn.signedIn();
        int before = server.collection("journalPosts").size();
        NewJournalPostActivity activity = open();
        ((EditText) activity.findViewById(R.id.journalPostText)).setText("Nobody ticked");
        activity.findViewById(R.id.journalPostSend).performClick();

        // A refused post shows the incomplete message, keeps the screen open and adds nothing on
        // the server.
        assertEquals(activity.getString(R.string.journal_post_incomplete), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(before, server.collection("journalPosts").size());
    }
}
