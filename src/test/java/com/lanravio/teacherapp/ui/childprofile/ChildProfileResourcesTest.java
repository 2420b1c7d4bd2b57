/*
 * Adds 34 resource links for child 1 to the StandInServer and opens the Resources tab. Together
 * with the one already stored, that gives 35: the list must show 30 first, load the other 5 once
 * scrolled to the bottom, and open the last row's link with a VIEW intent.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Child profile, Resources tab: the child's resource links, the next page by offset on scrolling
 * until the server says lastPage, and a link opened in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileResourcesTest {

    @Test
    public void resourcesPageOnByOffsetAndOpenALink() {
        StandInServer server = StandIn.signedIn();
        // i runs from 2 to 35, so a row's link number equals its one-based position: adapter
        // position 34 reads Link 35.
        for (int i = 2; i <= 35; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("child", 1);
            r.addProperty("uri", "https://www.example.org/emma-" + i);
            r.addProperty("description", "Link " + i);
            r.addProperty("accessLevel", "CARERS");
            server.collection("childResources").add(r);
        }
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 4);
        RecyclerView list = profile.findViewById(R.id.childResourcesList);
        // 30 is where the first page must stop.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 30));

        // A very large scroll reaches the end whatever the row height, which asks for the next
        // page by offset.
        list.scrollBy(0, 100000);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() > 30));
        assertEquals(35, list.getAdapter().getItemCount());
        list.scrollToPosition(34);
        // The result is not asserted; if row 34 never binds, the read on the next line throws
        // instead.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(34) != null);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(34);
        assertEquals("Link 35", ((TextView) last.itemView.findViewById(R.id.resourceDescription)).getText().toString());

        last.itemView.performClick();
        // The link is opened through the application, so the started intent is read from the
        // application's shadow rather than the profile's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.org/emma-35", open.getDataString());
    }
}
