/*
 * Exercises the Events page from drawer item 4 against a StandInServer whose events each test sets
 * up, built by the event helper at fixed morning times. The ListView is the first child of the
 * page's root view, and the root's second and third children are checked for GONE once loading
 * ends. The tests cover this week followed by the next, an earlier week prepended when this week
 * is long, paging past empty weeks until a later event, and a reload on a connectivity broadcast
 * while the list is scrolled.
 */
package com.lanravio.teacherapp.ui.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drawer item 4: this week's events, then later and earlier weeks through the Link header, past empty weeks. */
@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    @Test
    public void eventsPageListsThisWeekThenLaterWeeks() {
        StandInServer server = StandIn.signedIn();
        while (server.collection("events").size() > 0) server.collection("events").remove(0);
        // With the seeded events cleared, only these two exist: one today and one a week later.
        server.add("events", event("Sports day", new LocalDate()));
        server.add("events", event("Parents' evening", new LocalDate().plusWeeks(1)));
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 4);

        ListView list = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView()).getChildAt(0);
        // Two rows show the page went past this week to load the next; the adapter's items are the
        // event names.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Sports day", list.getAdapter().getItem(0));
        assertEquals("Parents' evening", list.getAdapter().getItem(1));
    }

    @Test
    public void eventsPageLoadsEarlierWeekAtTop() {
        StandInServer server = StandIn.signedIn();
        // Twelve events today fill this week, and the one a week earlier must still arrive above
        // them.
        for (int i = 0; i < 12; i++)
            server.add("events", event("Circle time " + i, new LocalDate()));
        server.add("events", event("Christmas party", new LocalDate().minusWeeks(1)));
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 4);

        ListView list = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView()).getChildAt(0);
        // More than 12 rows with the earlier event at position 0 show the earlier week was
        // prepended, not appended.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() > 12 && "Christmas party".equals(list.getAdapter().getItem(0))));
    }

    @Test
    public void eventsPageFollowsPastEmptyWeeksAndStops() {
        StandInServer server = StandIn.signedIn();
        while (server.collection("events").size() > 0) server.collection("events").remove(0);
        // The only event is three weeks ahead, so the two weeks in between are empty and loading
        // must continue past them.
        server.add("events", event("Museum visit", new LocalDate().plusWeeks(3)));
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 4);

        android.view.ViewGroup root = (android.view.ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView list = (ListView) root.getChildAt(0);
        // Waits for the single row and the root's third child turning GONE; the second child must
        // then be GONE as well.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 1 && root.getChildAt(2).getVisibility() == View.GONE));
        assertEquals("Museum visit", list.getAdapter().getItem(0));
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
    }

    @Test
    public void eventsPageScrolledWhileItReloadsOnReconnect() {
        StandInServer server = StandIn.signedIn();
        while (server.collection("events").size() > 0) server.collection("events").remove(0);
        for (int i = 0; i < 12; i++)
            server.add("events", event("Circle time " + i, new LocalDate()));
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 4);
        ListView list = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView()).getChildAt(0);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 12));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the list out

        // The network comes back, so the page reloads; the teacher scrolls before the answer.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast, so the reload is in flight before the
        // scroll.
        shadowOf(getMainLooper()).idle();
        // Scrolling by a full list height during the reload must not add or drop rows, so the
        // count settles back at 12.
        list.scrollListBy(list.getHeight());
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 12));
    }

    private static JsonObject event(String name, LocalDate day) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        // Joda's LocalDate prints as yyyy-MM-dd, so start and end become that day at 09:00 and
        // 11:00 UTC.
        event.addProperty("start", day + "T09:00:00.000Z");
        event.addProperty("end", day + "T11:00:00.000Z");
        event.addProperty("state", "PUBLISHED");
        return event;
    }
}
