/*
 * Gives the teacher app a lazily created daily-report singleton and a set of one-shot tasks, one
 * group per kind of entry: bath, mood, note, medication, nap and activity. Each Get task keeps a
 * child id and a date and fetches that day's entries. Each Post task keeps what it was given and
 * sends it, and the Put tasks send one edited note or activity. Each task extends
 * NetworkAsyncTaskTeacher and overrides doNetworkTask with a single network call, returning that
 * call's result and letting its exceptions propagate.
 */
package com.lanravio.teacherapp.business;

import com.lanravio.common.network.daily.GetDRActivities;
import com.lanravio.common.pojo.ActivityCategory;
import com.lanravio.common.pojo.ActivityRes;
import com.lanravio.common.pojo.BathRes;
import com.lanravio.common.pojo.MedRes;
import com.lanravio.common.pojo.MoodRes;
import com.lanravio.common.pojo.NapRes;
import com.lanravio.common.pojo.NoteRes;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.daily.GetDRBath;
import com.lanravio.teacherapp.network.daily.GetDRCategories;
import com.lanravio.teacherapp.network.daily.GetDRMed;
import com.lanravio.teacherapp.network.daily.GetDRMood;
import com.lanravio.teacherapp.network.daily.GetDRNap;
import com.lanravio.teacherapp.network.daily.GetDRNote;
import com.lanravio.teacherapp.network.daily.PostDRActivityItems;
import com.lanravio.teacherapp.network.daily.PostDRBathItems;
import com.lanravio.teacherapp.network.daily.PostDRMedItems;
import com.lanravio.teacherapp.network.daily.PostDRMoodItems;
import com.lanravio.teacherapp.network.daily.PostDRNapItems;
import com.lanravio.teacherapp.network.daily.PostDRNote;
import com.lanravio.teacherapp.network.daily.PutDRNote;
import com.lanravio.teacherapp.network.daily.UpdDRActivityItems;

import org.joda.time.DateTime;

import java.util.List;

/**
 * The teacher app's daily report: the common settings (shared with the common singleton) and the
 * tasks that read and write a child's entries.
 */
public class DailyReportBusiness extends com.lanravio.common.business.DailyReportBusiness {

    /**
     * volatile makes the double-checked locking below work: without it, another thread could see
     * the reference before the constructor has finished.
     */
    private static volatile DailyReportBusiness instance = null;

    /**
     * The first check runs without a lock. The second runs inside it, so two threads that both
     * find null still create only one instance. The local copy means the volatile field is read
     * once on the fast path.
     */
    public static DailyReportBusiness getInstance() {
        DailyReportBusiness result = instance;
        if (result == null)
            synchronized (DailyReportBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new DailyReportBusiness();
                    instance = result;
                }
            }
        return result;
    }

    public static class GetBathTask extends NetworkAsyncTaskTeacher<List<BathRes>> {
        /**
         * An Integer, unlike the long id of PostNoteTask; it is passed to the request as given,
         * null included.
         */
        protected Integer childId;
        protected DateTime date;

        public GetBathTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected List<BathRes> doNetworkTask() throws Exception {
            return GetDRBath.getItems(childId, date);
        }
    }

    /**
     * Returns the list that createBathItems gives back, not the list passed in.
     */
    public static class PostBathTask extends NetworkAsyncTaskTeacher<List<BathRes>> {
        /**
         * The list is held by reference, so changes made to it before the task runs are what gets
         * sent.
         */
        protected List<BathRes> items;

        public PostBathTask(List<BathRes> items) {
            this.items = items;
        }

        @Override
        protected List<BathRes> doNetworkTask() throws Exception {
            return PostDRBathItems.createBathItems(items);
        }
    }

    public static class GetMoodTask extends NetworkAsyncTaskTeacher<List<MoodRes>> {
        protected Integer childId;
        protected DateTime date;

        public GetMoodTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected List<MoodRes> doNetworkTask() throws Exception {
            return GetDRMood.getItems(childId, date);
        }
    }

    public static class PostMoodTask extends NetworkAsyncTaskTeacher<List<MoodRes>> {
        protected List<MoodRes> items;

        public PostMoodTask(List<MoodRes> items) {
            this.items = items;
        }

        @Override
        protected List<MoodRes> doNetworkTask() throws Exception {
            return PostDRMoodItems.createMoodItems(items);
        }
    }

    /**
     * A note is one object per child and day, so this task returns a single NoteRes rather than a
     * list.
     */
    public static class GetNoteTask extends NetworkAsyncTaskTeacher<NoteRes> {
        protected Integer childId;
        protected DateTime date;

        public GetNoteTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected NoteRes doNetworkTask() throws Exception {
            return GetDRNote.getItem(childId, date);
        }
    }

    /**
     * Creates a note from a child id, a date and its text, while PutNoteTask sends an existing
     * NoteRes.
     */
    public static class PostNoteTask extends NetworkAsyncTaskTeacher<NoteRes> {
        protected long childId;
        protected DateTime date;
        protected String text;

        public PostNoteTask(long childId, DateTime date, String text) {
            this.childId = childId;
            this.date = date;
            this.text = text;
        }

        @Override
        protected NoteRes doNetworkTask() throws Exception {
            return PostDRNote.createNote(childId, date, text);
        }
    }

    /**
     * The whole note object is sent, so it must already carry whatever fields updateNote needs to
     * find it.
     */
    public static class PutNoteTask extends NetworkAsyncTaskTeacher<NoteRes> {
        protected NoteRes note;

        public PutNoteTask(NoteRes note) {
            this.note = note;
        }

        @Override
        protected NoteRes doNetworkTask() throws Exception {
            return PutDRNote.updateNote(note);
        }
    }

    /**
     * Same pattern as the bath and mood tasks, for medication entries.
     */
    public static class GetMedTask extends NetworkAsyncTaskTeacher<List<MedRes>> {
        protected Integer childId;
        protected DateTime date;

        public GetMedTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected List<MedRes> doNetworkTask() throws Exception {
            return GetDRMed.getItems(childId, date);
        }
    }

    public static class PostMedTask extends NetworkAsyncTaskTeacher<List<MedRes>> {
        protected List<MedRes> items;

        public PostMedTask(List<MedRes> items) {
            this.items = items;
        }

        @Override
        protected List<MedRes> doNetworkTask() throws Exception {
            return PostDRMedItems.createMedItems(items);
        }
    }

    /**
     * Same pattern for nap entries.
     */
    public static class GetNapTask extends NetworkAsyncTaskTeacher<List<NapRes>> {
        protected Integer childId;
        protected DateTime date;

        public GetNapTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected List<NapRes> doNetworkTask() throws Exception {
            return GetDRNap.getItems(childId, date);
        }
    }

    public static class PostNapTask extends NetworkAsyncTaskTeacher<List<NapRes>> {
        protected List<NapRes> items;

        public PostNapTask(List<NapRes> items) {
            this.items = items;
        }

        @Override
        protected List<NapRes> doNetworkTask() throws Exception {
            return PostDRNapItems.createNapItems(items);
        }
    }

    /**
     * Takes no arguments: the categories are fetched as one list, not per child or day.
     */
    public static class GetActivityCategoriesTask extends NetworkAsyncTaskTeacher<List<ActivityCategory>> {

        @Override
        protected List<ActivityCategory> doNetworkTask() throws Exception {
            return GetDRCategories.getCategoryRes();
        }
    }

    /**
     * Activities are read through the common GetDRActivities request, while the other entry kinds
     * here use teacher-app requests.
     */
    public static class GetActivitiesTask extends NetworkAsyncTaskTeacher<List<ActivityRes>> {
        protected Integer childId;
        protected DateTime date;

        public GetActivitiesTask(Integer childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected List<ActivityRes> doNetworkTask() throws Exception {
            return GetDRActivities.getItems(childId, date);
        }
    }

    /**
     * Returns the list that createItems gives back for the posted activities.
     */
    public static class PostActivitiesTask extends NetworkAsyncTaskTeacher<List<ActivityRes>> {
        protected List<ActivityRes> items;

        public PostActivitiesTask(List<ActivityRes> items) {
            this.items = items;
        }

        @Override
        protected List<ActivityRes> doNetworkTask() throws Exception {
            return PostDRActivityItems.createItems(items);
        }
    }

    /**
     * Updates one activity entry and returns the single ActivityRes that updItems gives back.
     */
    public static class PutActivityTask extends NetworkAsyncTaskTeacher<ActivityRes> {
        protected ActivityRes item;

        public PutActivityTask(ActivityRes item) {
            this.item = item;
        }

        @Override
        protected ActivityRes doNetworkTask() throws Exception {
            return UpdDRActivityItems.updItems(item);
        }
    }
}
