/*
 * Checks the month calendar screen against events seeded on the server: it seeds five two-hour
 * events, opens the screen through the drawer and uses StandIn.waitFor polling to see that today's
 * list shows an item and that the current month's event days carry a DotSpan. It then taps the day
 * three days ahead and expects that day's item, and moves to the next month and expects its three
 * event days dotted. The helpers walk the calendar's view tree to find the enabled, shown
 * CheckedTextView cell whose date, read by reflection, equals the wanted CalendarDay.
 */
package com.lanravio.teacherapp.ui.calendar;

import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.joda.time.LocalDate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawer item 5: today's items listed, a tapped day's items loaded and listed, and the event days
 * of the month shown and of a month moved to marked, in every week.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarFragmentTest {

    @Test
    public void calendarListsDaysAndMarksEventsOfMonthMovedTo() {
        StandInServer server = StandIn.signedIn();
        // thisMonth is the first of the current month, so plusDays(27) is the 28th, a day that
        // every month has; that event therefore always stays in the shown month, and its gap of 27
        // days from the 1st puts it in a different week.
        LocalDate thisMonth = new LocalDate().withDayOfMonth(1), nextMonth = thisMonth.plusMonths(1);
        // The next month's events fall on the 1st, 13th and 20th; each gap is at least 7 days, so
        // the three dots land in three different weeks.
        for (LocalDate day : new LocalDate[]{thisMonth, thisMonth.plusDays(27), nextMonth, nextMonth.plusDays(12), nextMonth.plusDays(19)}) {
            JsonObject event = new JsonObject();
            event.addProperty("name", "Carnival");
            // LocalDate prints as yyyy-MM-dd, so the value is an ISO-8601 UTC timestamp at ten
            // o'clock on that day.
            event.addProperty("start", day + "T10:00:00.000Z");
            event.addProperty("end", day + "T12:00:00.000Z");
            server.add("events", event);
        }
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 5);
        // The fragment's root view must hold the calendar as child 0 and the day list as child 1;
        // the casts below fail if that order changes.
        ViewGroup root = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        MaterialCalendarView calendar = (MaterialCalendarView) root.getChildAt(0);
        ListView day = (ListView) root.getChildAt(1);
        assertTrue(StandIn.waitFor(() -> shown(day).contains("Meals: Oatmeal with berries")
                && dotted(calendar, thisMonth) && dotted(calendar, thisMonth.plusDays(27))));

        // Three days ahead may cross into the next month (from the 29th of a 30-day month it is
        // the 2nd), and dayView only finds shown cells, so the calendar moves first in that case.
        LocalDate target = new LocalDate().plusDays(3);
        if (target.getMonthOfYear() != new LocalDate().getMonthOfYear())
            calendar.goToNext();
        // The condition is never true, so this call only waits out its limit of 5 and lets the
        // month change settle; its result is ignored.
        StandIn.waitFor(() -> false, 5);
        // dayView returns null when no matching cell is shown, and the click would then throw.
        dayView(calendar, CalendarDay.from(target.toDate())).performClick();
        assertTrue(StandIn.waitFor(() -> shown(day).contains("Meals: Muesli")));

        // The calendar moves forward only if the earlier step did not already move it, so it ends
        // on the next month either way.
        if (target.getMonthOfYear() == new LocalDate().getMonthOfYear())
            calendar.goToNext();
        assertTrue(StandIn.waitFor(() -> dotted(calendar, nextMonth) && dotted(calendar, nextMonth.plusDays(12))
                && dotted(calendar, nextMonth.plusDays(19))));
    }

    /**
     * A missing cell gives false; otherwise the first character of the cell's text must carry at
     * least one DotSpan, and plain text that is not Spanned counts as undotted.
     */
    private static boolean dotted(ViewGroup calendar, LocalDate date) {
        View cell = dayView(calendar, CalendarDay.from(date.toDate()));
        CharSequence text = cell == null ? null : ((TextView) cell).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, 1, DotSpan.class).length > 0;
    }

    private static List<String> shown(ListView list) {
        List<String> items = new ArrayList<>();
        // Every adapter item is cast to String, so an adapter holding other types throws here.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    /** The shown month's enabled cell of this day (the library's DayView keeps its day). */
    private static View dayView(ViewGroup group, CalendarDay day) {
        // Depth-first search that returns the first match; disabled or hidden cells are skipped,
        // so a day that is also drawn as a disabled cell or on a page not on screen is not picked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckedTextView && child.isEnabled() && child.isShown() && day.equals(dayOf(child)))
                return child;
            if (child instanceof ViewGroup) {
                View found = dayView((ViewGroup) child, day);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static Object dayOf(View cell) {
        try {
            // getMethod finds only public methods, and any reflective failure makes the cell's day
            // null, which never equals the wanted day.
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return getDate.invoke(cell);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
