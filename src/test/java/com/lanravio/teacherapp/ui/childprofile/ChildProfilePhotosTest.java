/*
 * Seeds thirty extra copies of picture 1 in the StandInServer, opens the child profile's photo
 * grid and checks paging. The first load shows 27 pictures, selecting the last one loads more, and
 * the final count must match every stored picture of child 1.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Child profile, Photos tab: the child's pictures, and the next page appended when the grid is
 * scrolled to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfilePhotosTest {

    @Test
    public void photosOfTheChildPageOnWhenScrolled() {
        StandInServer server = StandIn.signedIn();
        JsonObject seed = server.find("pictures", 1);
        // Each copy drops its id so the server assigns a new one, and gets its own hash: for i =
        // 0, 1000 formats as 3e8 left-padded with zeros to 32 hex digits.
        for (int i = 0; i < 30; i++) {
            JsonObject copy = seed.deepCopy();
            copy.remove("id");
            copy.addProperty("hash", String.format("%032x", 1000 + i));
            server.add("pictures", copy);
        }
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 7);
        GridView grid = profile.findViewById(R.id.photoGrid);
        assertTrue(StandIn.waitFor(() -> grid.getAdapter().getCount() == 27));

        // Position 26 is the last of the first 27, so selecting it scrolls the grid to its end and
        // asks for the next page.
        grid.setSelection(26);
        assertTrue(StandIn.waitFor(() -> grid.getAdapter().getCount() > 27));
        int ofEmma = 0;
        for (com.google.gson.JsonElement p : server.collection("pictures"))
            ofEmma += p.toString().contains("\"child\":1,") ? 1 : 0;
        assertEquals(ofEmma, grid.getAdapter().getCount());
    }
}
