/*
 * Paged calendar event list built entirely in code. refreshData resets the list and loads the
 * first page, and scrolling to either end follows the server's after or previous link. Each page
 * is fetched by a LoadEventsTask tracked in pendingTasks. Its onPostExecute merges events into the
 * shared events list, updates the links, skips empty pages, then re-sorts and rebuilds the
 * adapter. The loading flag lets scrolling start one request at a time, and generation discards
 * results from requests started before the latest refresh.
 */
package com.lanravio.teacherapp.ui.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.event.Event;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.calendar.GetCalendarEvents;
import com.lanravio.teacherapp.pojo.CalendarEvents;
import com.lanravio.teacherapp.ui.base.TeacherMainActivityFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The kindergarten's events in date order; scrolling to the end loads the next period, to the top
 * the previous one.
 */
public class EventsFragment extends TeacherMainActivityFragment {
    /**
     * Pattern used by formatPeriod for both the start and the end of an event.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    private ListView eventList;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Source of truth for the rows. getView reads events by position, while the adapter holds only
     * names so that its count matches.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Null when the server gave no link that way, which stops scroll loading in that direction.
     */
    private String nextLink;
    private String previousLink;
    /**
     * Set when a request starts and cleared when a current-generation result arrives; scroll
     * callbacks do nothing while it is set.
     */
    private boolean loading;
    /** Counts the refreshes; a load started before the latest refresh is dropped. */
    private int generation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        eventList = new ListView(inflater.getContext());
        // Rows show the name in text1 and the period in text2, both from events. This lines up
        // because showEvents refills the adapter in the same order after sorting.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Event event = events.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(event.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(formatPeriod(event));
                return row;
            }
        };
        eventList.setAdapter(adapter);
        // An end only loads when a link exists that way and no request is in flight, so repeated
        // end callbacks during a fetch start nothing.
        eventList.setOnScrollListener(new InfiniteListViewScrollListener(new InfiniteListViewScrollListener.EndListReachedListener() {
            @Override
            public void bottomReached() {
                if (nextLink != null && !loading) {
                    load(nextLink);
                }
            }

            @Override
            public void topReached() {
                if (previousLink != null && !loading) {
                    load(previousLink);
                }
            }
        }));
        root.addView(eventList);
        emptyText = new TextView(inflater.getContext());
        emptyText.setText(R.string.no_events);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return root;
    }

    /**
     * A missing end leaves just the start text, and a missing start leaves an empty string before
     * the separator.
     */
    private static String formatPeriod(Event event) {
        String start = event.getStart() == null ? "" : event.getStart().toString(DATE_FORMAT);
        return event.getEnd() == null ? start : start + " - " + event.getEnd().toString(DATE_FORMAT);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            TextViewCustom title = getActivity().findViewById(R.id.titleTv);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.Events);
            }
        }
    }

    /**
     * generation is bumped after clearing and before load, so the new task captures the new value
     * and every older task still running is ignored when it returns.
     */
    @Override
    public void refreshData() {
        events.clear();
        adapter.clear();
        generation++;
        load(null);
    }

    private void load(String link) {
        // Set before the task runs, so scroll callbacks fired during the fetch are ignored.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        LoadEventsTask task = new LoadEventsTask(link);
        // Stays in pendingTasks until its onPostExecute removes it.
        pendingTasks.add(task);
        task.execute();
    }

    private void showEvents() {
        // Sorted by start; any pair in which either start is null compares as equal.
        Collections.sort(events, (a, b) -> a.getStart() == null || b.getStart() == null ? 0 : a.getStart().compareTo(b.getStart()));
        // Rebuilt after every page so adapter positions match the re-sorted events list.
        adapter.clear();
        for (Event event : events) {
            adapter.add(event.getName());
        }
        emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LoadEventsTask extends NetworkAsyncTaskTeacher<CalendarEvents> {
        private final String link;
        /**
         * Captured when the task is built in load, so a refresh during the fetch makes this task
         * stale.
         */
        private final int loadGeneration = generation;

        LoadEventsTask(String link) {
            this.link = link;
        }

        @Override
        protected CalendarEvents doNetworkTask() throws Exception {
            // A null link asks for the default first page; otherwise the server's link is fetched
            // as given.
            return link == null ? GetCalendarEvents.getCalendarEvents() : GetCalendarEvents.getCalendarEventsFromLink(link);
        }

        @Override
        protected void onPostExecute(CalendarEvents result) {
            super.onPostExecute(result);
            pendingTasks.remove(this);
            // Stale results return before touching loading, which now belongs to the newer
            // request.
            if (loadGeneration != generation) {
                return;
            }
            loading = false;
            // A detached fragment still clears loading but leaves its views alone.
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // When a failure is reported, nothing is merged and both links keep their previous
            // values.
            if (!checkNetworkException(result, exception)) {
                if (result.getEvents() != null) {
                    events.addAll(result.getEvents());
                }
                // The server links each way only while events lie beyond; an empty page is passed over.
                boolean empty = result.getEvents() == null || result.getEvents().isEmpty();
                // A load counts as earlier only when its link equals the current previousLink. The
                // first load, with a null link, sets both links; a later page updates only the
                // link in its own direction.
                boolean earlier = link != null && link.equals(previousLink);
                if (!earlier) {
                    nextLink = result.getAfterLink();
                }
                if (earlier || link == null) {
                    previousLink = result.getPreviousLink();
                }
                // For an empty page the fetch continues the same way. load sets loading again, so
                // scrolling stays blocked and showEvents runs only after a non-empty page or the
                // last page.
                String beyond = earlier ? previousLink : nextLink;
                if (empty && beyond != null) {
                    load(beyond);
                    return;
                }
                showEvents();
                // After sorting, the earlier events fill the first result.size() positions when
                // they start before the rest. For example, 5 fetched events move the old first row
                // to index 5, which setSelection brings to the top.
                if (earlier && !empty) {
                    // The earlier events go above the ones in view, which stay in view.
                    eventList.setSelection(result.getEvents().size());
                }
            }
        }
    }
}
