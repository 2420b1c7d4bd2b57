package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.journalposts.GetChildJournal;
import com.lanravio.common.pojo.ChildJournalList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.Map;
import java.util.TreeMap;

/**
 * This singleton keeps the journal of the child shown last as a timeline: day, then time of day,
 * then the entry. The timeline is static, so the teacher app's subclass reads what the task
 * loaded.
 */
public class JournalBusiness {

    private static volatile JournalBusiness instance = null;

    /**
     * TreeMaps keep days, and the times inside a day, in ascending order.
     */
    private static volatile TreeMap<LocalDate, TreeMap<LocalTime, Object>> journalPostMap;

    protected JournalBusiness() {
    }

    public static JournalBusiness getInstance() {
        JournalBusiness result = instance;
        if (result == null)
            synchronized (JournalBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new JournalBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @return the timeline loaded last; null before any load. Of two entries at the same time of
     * the same day, the later one in the list is kept.
     */
    public TreeMap<LocalDate, TreeMap<LocalTime, Object>> getJournalPostMap() {
        return journalPostMap;
    }

    /**
     * Loads a child's journal and replaces the timeline with it.
     */
    abstract public static class GetChildJournalPostsAsyncTask extends NetworkAsyncTask<ChildJournalList> {

        protected long childId;

        public GetChildJournalPostsAsyncTask(long childId) {
            this.childId = childId;
        }

        @Override
        protected ChildJournalList doNetworkTask() throws Exception {
            ChildJournalList journal = GetChildJournal.getJournal(childId);
            TreeMap<LocalDate, TreeMap<LocalTime, Object>> map = new TreeMap<>();
            // Every item must be a Map.Entry keyed by DateTime; the cast is unchecked, so a wrong
            // key type only fails at toLocalDate.
            for (Object item : journal.getItems()) {
                @SuppressWarnings("unchecked")
                Map.Entry<DateTime, Object> entry = (Map.Entry<DateTime, Object>) item;
                // Day and time come from the DateTime's own zone, so 23:30 and 00:10 of the next
                // day fall on two different days.
                TreeMap<LocalTime, Object> day = map.get(entry.getKey().toLocalDate());
                if (day == null) {
                    day = new TreeMap<>();
                    map.put(entry.getKey().toLocalDate(), day);
                }
                day.put(entry.getKey().toLocalTime(), entry.getValue());
            }
            // Assigned only once fully built, so readers never see a half-filled timeline.
            journalPostMap = map;
            return journal;
        }
    }
}
