/*
 * Drives the My learning tab of a child profile: it waits for the curriculum tree's root title,
 * pauses and resumes the profile, drills into the first row and checks the path bar, then searches
 * and taps the single result. firstTitle reads the top row's title, and each check polls it
 * through StandIn.waitFor because the list fills asynchronously.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.adapter.CurriculumListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Child profile, My learning tab: the child's learning history tree, a drill down with its path,
 * and the curriculum search that jumps to the level of a found item.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileMyLearningTest {

    /**
     * Returns null instead of throwing while row 0 has no bound view holder, so the polling checks
     * below retry until the list is laid out.
     */
    private static String firstTitle(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.messageTextView)).getText().toString();
    }

    @Test
    public void learningTreeDrillsDownAndSearchJumpsToAnItem() {
        StandIn.signedIn();
        // openProfile is shared with ChildProfileNotesTest, and the controller it leaves in that
        // class is the one paused and resumed below.
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 3);
        RecyclerView list = profile.findViewById(R.id.curriculumList);
        assertTrue(StandIn.waitFor(() -> "Early Childhood Curriculum".equals(firstTitle(list))));
        // Back from the background, the page loads again and still takes clicks.
        ChildProfileNotesTest.controller.pause().resume();
        // The progress view turning GONE marks the end of the reload after resume, so the click
        // below lands on a settled list.
        assertTrue(StandIn.waitFor(() -> profile.findViewById(R.id.learningFragmentProgress).getVisibility() == View.GONE));

        // Clicking the root row drills one level down, which replaces the top row's title and adds
        // the root to the path bar.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(StandIn.waitFor(() -> "Language and communication".equals(firstTitle(list))));
        TextView path = profile.findViewById(R.id.pathView);
        assertTrue(path.getText().toString(), path.getText().toString().contains("Early Childhood Curriculum"));

        profile.findViewById(R.id.search_curriculum).performClick();
        assertTrue(StandIn.waitFor(() -> profile.findViewById(R.id.searchCurrFragment) != null));
        ((EditText) profile.findViewById(R.id.searchCurrFragment)).setText("Retells");
        RecyclerView results = profile.findViewById(R.id.searchListResult);
        // A count of 1 alone can hold before the row is bound, and the click below needs a view
        // holder, so both are awaited.
        assertTrue(StandIn.waitFor(() -> results.getAdapter().getItemCount() == 1 && results.findViewHolderForAdapterPosition(0) != null));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(StandIn.waitFor(() -> "Retells a short story in own words".equals(firstTitle(list))));
        // Choosing a result must also remove the search fragment, tagged search.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("search"));
    }
}
