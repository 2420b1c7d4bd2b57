/*
 * Adds twenty read notifications, with indexes 3 to 22, to the server's collection, then opens the
 * profile through ChildProfileNotesTest.openProfile(1, 2) and expects a first page of 20 rows.
 * Scrolling to the last row must load the next page, bringing the count to 22, so two rows come
 * from the server's existing data. Tapping row 20, an unread one, must mark it read both in the
 * adapter and in the stored object at index 1 of the collection.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.pojo.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Child profile, Inbox tab: the child's notifications, the next page when the list is scrolled
 * to its end, and an unread one marked read on the server when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileInboxTest {

    @Test
    public void inboxPagesOnAndMarksANotificationRead() {
        StandInServer server = StandIn.signedIn();
        for (int index = 3; index <= 22; index++) {
            JsonObject n = new JsonObject();
            n.addProperty("child", 1);
            n.addProperty("index", index);
            n.addProperty("created", "2026-01-01T10:00:00.000+0000");
            n.addProperty("type", "PRESENCE");
            n.addProperty("text", "Notice " + index);
            n.addProperty("read", true);
            server.collection("notifications").add(n);
        }
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 2);
        ListView inbox = profile.findViewById(R.id.notifications);
        assertTrue(StandIn.waitFor(() -> inbox.getAdapter().getCount() == 20));

        // Selecting position 19, the last row of the first page, is what reaches the end of the
        // list and asks for the next page.
        inbox.setSelection(19);
        assertTrue(StandIn.waitFor(() -> inbox.getAdapter().getCount() == 22));
        Notification unread = (Notification) inbox.getAdapter().getItem(20);
        assertEquals("Emma's grandmother will pick her up.", unread.getText());

        // No view is passed; position 20 is used as both position and id.
        inbox.performItemClick(null, 20, 20);
        assertTrue(StandIn.waitFor(() -> ((Notification) inbox.getAdapter().getItem(20)).isRead()));
        JsonObject stored = (JsonObject) server.collection("notifications").get(1);
        // Reading the stored object confirms that the read flag reached the server and is not only
        // set in the list.
        assertTrue(stored.get("read").getAsBoolean());
    }
}
