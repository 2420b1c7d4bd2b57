/*
 * Keeps one loaded window of events and menus in calendarEvents, with a start and an end date.
 * Picking a day inside that window only refills the list, while a day outside it, or a month
 * change, starts a LoadCalendarTask. A load without a link replaces the window, and a load that
 * follows a previous or after link merges its week into the window. After either kind of load, the
 * dotted days are recomputed into eventDays and the day list is rebuilt. Each week that lands at
 * the window's current start or end can start the next linked load for the same month.
 */
package com.lanravio.teacherapp.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.pojo.event.Event;
import com.lanravio.common.ui.CalendarTitleFormatter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.calendar.GetCalendarEvents;
import com.lanravio.teacherapp.pojo.CalendarEvents;
import com.lanravio.teacherapp.ui.base.TeacherMainActivityFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month calendar: days with events carry a dot, and the chosen day's events and meals are
 * listed under it. The period around the chosen day, or the start of a month moved to, is loaded
 * from the server, then the weeks before and after it in that month while the server links to
 * events beyond.
 */
public class MonthCalendarFragment extends TeacherMainActivityFragment {
    private MaterialCalendarView calendarView;
    private ArrayAdapter<String> dayAdapter;
    /**
     * Starts at today. The date listener and refreshData load around it, and the month listener
     * compares its month to pick what to load.
     */
    private LocalDate selectedDate = LocalDate.now();
    /**
     * Null until the first load without a link succeeds. isLoaded, merge, showDay and
     * markEventDays read it, and each chained task keeps the reference it had when it was created.
     */
    private CalendarEvents calendarEvents;
    /**
     * Holds every day that any loaded event spans. The decorator checks membership here, so after
     * each change the set must be refilled and the decorators invalidated.
     */
    private final Set<CalendarDay> eventDays = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        calendarView = new MaterialCalendarView(inflater.getContext());
        calendarView.setTitleFormatter(new CalendarTitleFormatter());
        calendarView.setSelectedDate(selectedDate.toDate());
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            selectedDate = LocalDate.fromDateFields(date.getDate());
            // Example: with 3 to 16 March loaded, picking 10 March only redraws the list, while
            // picking 20 March reloads around 20 March.
            if (isLoaded(selectedDate)) {
                showDay();
            } else {
                refreshData();
            }
        });
        calendarView.setOnMonthChangedListener((widget, date) -> {
            // The month's first week, or the chosen day's when that month is shown again.
            LocalDate month = LocalDate.fromDateFields(date.getDate());
            // Example: with 10 March chosen, returning to March loads around 10 March, while
            // moving to April loads around the date the widget reports for April.
            load(month.withDayOfMonth(1).equals(selectedDate.withDayOfMonth(1)) ? selectedDate : month);
        });
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return eventDays.contains(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(5, ContextCompat.getColor(requireContext(), R.color.kindieblue)));
            }
        });
        root.addView(calendarView);
        ListView dayList = new ListView(inflater.getContext());
        dayAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        dayList.setAdapter(dayAdapter);
        // A height of 0 with weight 1 lets the list take whatever height the calendar leaves.
        root.addView(dayList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Both ends are inclusive. With no window, or a window missing either end, every date counts
     * as not loaded, which sends the date listener to refreshData.
     */
    private boolean isLoaded(LocalDate date) {
        return calendarEvents != null && calendarEvents.getStart() != null && calendarEvents.getEnd() != null
                && !date.isBefore(calendarEvents.getStart()) && !date.isAfter(calendarEvents.getEnd());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            TextViewCustom title = getActivity().findViewById(R.id.titleTv);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.Calendar);
            }
        }
    }

    @Override
    public void refreshData() {
        // Always loads without a link, so the result replaces the whole window instead of merging
        // into it.
        load(selectedDate);
    }

    private void load(LocalDate date) {
        load(date, null);
    }

    private void load(LocalDate date, String link) {
        // The current window goes along, so that later a linked week can check that the window is
        // still the one it was meant to extend.
        LoadCalendarTask task = new LoadCalendarTask(date, link, calendarEvents);
        pendingTasks.add(task);
        task.execute();
    }

    /** Adds a week next to the loaded ones; an event running into them is there already. */
    private void merge(CalendarEvents week) {
        // Events with no start are skipped. An event that touches the old window's first or last
        // day is taken to be loaded already. Example: window 3–9 March, new week 10–16 March,
        // event 8–11 March: it covers 9 March, so it is not added again.
        for (Event event : week.getEvents()) {
            if (event.getStart() != null && !covers(event, calendarEvents.getStart()) && !covers(event, calendarEvents.getEnd())) {
                calendarEvents.getEvents().add(event);
            }
        }
        // Menus are appended with no check for duplicates.
        calendarEvents.getMenus().addAll(week.getMenus());
        // Example: window 3–9 March plus week 10–16 March keeps its start at 3 March and moves its
        // end to 16 March.
        calendarEvents.setStart(week.getStart().isBefore(calendarEvents.getStart()) ? week.getStart() : calendarEvents.getStart());
        calendarEvents.setEnd(week.getEnd().isAfter(calendarEvents.getEnd()) ? week.getEnd() : calendarEvents.getEnd());
    }

    /**
     * Rebuilds the list from scratch: first every event whose span includes the chosen day, in
     * stored order, then one line for each meal of any menu dated that day.
     */
    private void showDay() {
        dayAdapter.clear();
        // With nothing loaded, the list just stays empty.
        if (calendarEvents == null) {
            return;
        }
        if (calendarEvents.getEvents() != null) {
            for (Event event : calendarEvents.getEvents()) {
                if (event.getStart() != null && covers(event, selectedDate)) {
                    dayAdapter.add(event.getName());
                }
            }
        }
        if (calendarEvents.getMenus() != null) {
            for (Menu menu : calendarEvents.getMenus()) {
                if (selectedDate.equals(menu.getDate()) && menu.getMeals() != null) {
                    for (Meal meal : menu.getMeals()) {
                        dayAdapter.add(getString(R.string.Meals) + ": " + meal.getText());
                    }
                }
            }
        }
    }

    /**
     * A missing end makes a one-day event. Only dates are compared, with both ends inclusive.
     * Example: an event from 8 March 14:00 to 11 March 09:00 covers 8 through 11 March.
     */
    private static boolean covers(Event event, LocalDate date) {
        LocalDate start = event.getStart().toLocalDate();
        LocalDate end = event.getEnd() == null ? start : event.getEnd().toLocalDate();
        return !date.isBefore(start) && !date.isAfter(end);
    }

    /**
     * Walks each event one day at a time from its start to its end, inclusive. An event with no
     * end marks only its start day, and one that ends before it starts marks nothing.
     */
    private void markEventDays() {
        eventDays.clear();
        if (calendarEvents.getEvents() != null) {
            for (Event event : calendarEvents.getEvents()) {
                if (event.getStart() == null) {
                    continue;
                }
                LocalDate day = event.getStart().toLocalDate();
                LocalDate end = event.getEnd() == null ? day : event.getEnd().toLocalDate();
                while (!day.isAfter(end)) {
                    eventDays.add(CalendarDay.from(day.toDate()));
                    day = day.plusDays(1);
                }
            }
        }
        // The decorator is asked again only after this call, so without it the dots would stay as
        // they were.
        calendarView.invalidateDecorators();
    }

    private class LoadCalendarTask extends NetworkAsyncTaskTeacher<CalendarEvents> {
        private final LocalDate date;
        /**
         * Null for the first load of a date. Otherwise it is the previous or after link of a week
         * that has already been loaded.
         */
        private final String link;
        /** The weeks loaded when this one was asked for; a week that a link leads to is added to them. */
        private final CalendarEvents loaded;

        LoadCalendarTask(LocalDate date, String link, CalendarEvents loaded) {
            this.date = date;
            this.link = link;
            this.loaded = loaded;
        }

        @Override
        protected CalendarEvents doNetworkTask() throws Exception {
            return link == null ? GetCalendarEvents.getCalendarEventsForDate(date) : GetCalendarEvents.getCalendarEventsFromLink(link);
        }

        @Override
        protected void onPostExecute(CalendarEvents result) {
            super.onPostExecute(result);
            // Removed before any checks, so a dropped or failed load also leaves pendingTasks.
            pendingTasks.remove(this);
            // A week of a load that a later one has replaced is dropped.
            if (isAdded() && (link == null || loaded == calendarEvents) && !checkNetworkException(result, exception)) {
                // The window check compares references: once a later load without a link puts a
                // new object into calendarEvents, a linked week started earlier no longer matches.
                // isAdded keeps the views and getString from being used after the fragment has
                // left its activity.
                if (link == null) {
                    calendarEvents = result;
                } else {
                    merge(result);
                }
                markEventDays();
                showDay();
                // The first and last weeks loaded go on to the month's ends.
                LocalDate first = date.withDayOfMonth(1), last = first.plusMonths(1).minusDays(1);
                // Chained loads reuse the same date, so first stays fixed for the month. Example:
                // date 10 March, first week 9–15 March: its start is the window's start and is
                // after 1 March, so the previous link is followed. The week 2–8 March follows its
                // link too, and the week 23 February–1 March, which starts on or before 1 March,
                // ends the chain.
                if (result.getPreviousLink() != null && result.getStart().equals(calendarEvents.getStart()) && result.getStart().isAfter(first)) {
                    load(date, result.getPreviousLink());
                }
                // The same rule going forward: for March, last is 31 March, and only the week that
                // now ends the window follows its after link.
                if (result.getAfterLink() != null && result.getEnd().equals(calendarEvents.getEnd()) && result.getEnd().isBefore(last)) {
                    load(date, result.getAfterLink());
                }
            }
        }
    }
}
