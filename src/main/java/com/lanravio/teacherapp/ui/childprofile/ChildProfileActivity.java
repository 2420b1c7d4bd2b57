/*
 * Reads the child id once from the intent and looks the child up through ChildBusiness for the
 * title and the learning composer. Each request from a tab runs as a network task that is added to
 * getPendingTasks before it starts and removed in its onPostExecute. Its result goes to the tab
 * instance the pager adapter last recorded, and is dropped if there is none. The inbox tasks also
 * drive the updating flag and keep the loaded notification list in NotificationBusiness. The
 * search screen is a back-stack fragment laid over the pager, and onBackPressed brings the pager
 * view back once the search has been popped.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.common.pojo.ChildProfile;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.ui.journal.JournalPostDisplayer;
import com.lanravio.common.ui.journal.dialog.OnDialogJournalItemClick;
import com.lanravio.common.ui.journal.post.OnDialogPostItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.CarerBusiness;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.NotificationBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.children.GetNotifications;
import com.lanravio.teacherapp.network.children.PatchNotification;
import com.lanravio.teacherapp.network.notes.DeleteNote;
import com.lanravio.teacherapp.network.notes.GetChildrenNotes;
import com.lanravio.teacherapp.network.notes.PostNotes;
import com.lanravio.teacherapp.network.notes.PutNotes;
import com.lanravio.teacherapp.pojo.Note;
import com.lanravio.teacherapp.pojo.Notification;
import com.lanravio.teacherapp.pojo.NotificationList;
import com.lanravio.teacherapp.ui.base.LanraVioActivityTeacher;
import com.lanravio.teacherapp.ui.childprofile.ChildMyResources.ChildMyResourcesFragment;
import com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.MyLearningFragment;
import com.lanravio.teacherapp.ui.childprofile.mylearning.search.SearchFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;
import com.lanravio.teacherapp.ui.dailyreport.learning.tasks.DeleteJournalPostTask;
import com.lanravio.teacherapp.ui.dailyreport.learning.tasks.DeletePostTask;

import java.util.List;

/**
 * Profile of one child, opened from attendance with the child id in CHILD_ID. Its tabs sit in a
 * ViewPager whose adapter keeps the legacy setUserVisibleHint calls, because each tab loads only
 * when it is shown. The tabs ask this activity for their data, and it hands the results back.
 */
public class ChildProfileActivity extends LanraVioActivityTeacher implements NotesFragment.NotesInterface,
        JournalPostDisplayer.JournalPostSource, OnDialogJournalItemClick, OnDialogPostItemClick {

    /**
     * The value is read as a long, and a missing extra gives child id 0.
     */
    public static final String CHILD_ID = "childId";
    private static final String EDIT_NOTE_TAG = "editNote";
    /**
     * Serves as both the fragment tag and the back-stack name, so onBackPressed can tell whether
     * the search is still there.
     */
    private static final String SEARCH_TAG = "search";

    /**
     * Set once in onCreate; it is passed to every tab and used when creating notes and removing
     * journal posts.
     */
    private long childId;
    /**
     * Set when a NotificationsTask or MoreNotificationsTask is constructed, and cleared in that
     * task's onPostExecute whether or not the task failed.
     */
    private boolean updating = false;

    /**
     * These four are set by the pager adapter whenever it makes or restores the matching tab. Each
     * is null until then, and results that arrive while it is null are dropped.
     */
    private AboutFragment aboutFragment;
    private NotesFragment notesFragment;
    private InboxFragment inboxFragment;
    private MyLearningFragment myLearningFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_profile);
        childId = getIntent().getLongExtra(CHILD_ID, 0);

        Child child = getChild();
        // When ChildBusiness does not know this id, the title is left unchanged.
        if (child != null) {
            setTitle(child.getName());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.childProfilePager);
        pager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
        // Only one page on each side of the shown page is kept. Pages farther away lose their
        // views and come back through instantiateItem, which records them again.
        pager.setOffscreenPageLimit(1);
        TabLayout tabs = (TabLayout) findViewById(R.id.childProfileTabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Child getChild() {
        return ChildBusiness.getInstance().getChild(childId);
    }

    /**
     * The tabs in their order. Each instance made or restored by the pager is remembered, so the
     * results of the loads below reach the fragment that is on screen.
     */
    private class ProfilePagerAdapter extends FragmentPagerAdapter {
        /**
         * The order must match the cases in getItem. getCount is this array's length, 8, so
         * position 7 is the last one and falls to the default PhotosFragment.
         */
        private final int[] titles = {R.string.About, R.string.Notes, R.string.Inbox, R.string.My_learning,
                R.string.Resources, R.string.Daily, R.string.Journal, R.string.Photos};

        ProfilePagerAdapter(FragmentManager fm) {
            // The one-argument constructor keeps BEHAVIOR_SET_USER_VISIBLE_HINT.
            super(fm);
        }

        /**
         * Called only when the FragmentManager holds no fragment for that position. After a
         * restore the existing instance is reused without calling this, which is why the
         * references are kept in instantiateItem.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AboutFragment.newInstance(childId);
                case 1:
                    return NotesFragment.newInstance(childId);
                case 2:
                    return InboxFragment.newInstance(childId);
                case 3:
                    return MyLearningFragment.newInstance(childId);
                case 4:
                    return ChildMyResourcesFragment.newInstance(childId);
                case 5:
                    return DailyCarerFragment.newInstance(childId);
                case 6:
                    return JournalFragment.newInstance(childId);
                default:
                    return PhotosFragment.newInstance(childId);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the existing fragment for this position or the new one from
            // getItem. Only the four tabs that receive results from this activity are recorded.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof AboutFragment) {
                aboutFragment = (AboutFragment) fragment;
            } else if (fragment instanceof NotesFragment) {
                notesFragment = (NotesFragment) fragment;
            } else if (fragment instanceof InboxFragment) {
                inboxFragment = (InboxFragment) fragment;
            } else if (fragment instanceof MyLearningFragment) {
                myLearningFragment = (MyLearningFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }

    // About

    public void childProfileTask(long childId) {
        // The tab passes the id in itself, and the task is registered in getPendingTasks before it
        // starts.
        LoadProfile task = new LoadProfile(childId);
        getPendingTasks().add(task);
        task.execute();
    }

    public void childCarerTask(long childId) {
        LoadCarers task = new LoadCarers(childId);
        getPendingTasks().add(task);
        task.execute();
    }

    private class LoadProfile extends ChildBusiness.LoadChildProfile {
        LoadProfile(long id) {
            super(id);
        }

        @Override
        protected void onPostExecute(ChildProfile profile) {
            super.onPostExecute(profile);
            // The profile reaches the About tab only when there was no network error and the tab
            // has been instantiated. The task leaves the pending list either way.
            if (!checkNetworkException(profile, exception) && aboutFragment != null) {
                aboutFragment.setChild(profile);
            }
            getPendingTasks().remove(this);
        }
    }

    private class LoadCarers extends CarerBusiness.LoadCarers {
        LoadCarers(long childId) {
            super(childId);
        }

        @Override
        protected void onPostExecute(List<ChildCarer> carers) {
            super.onPostExecute(carers);
            if (!checkNetworkException(carers, exception) && aboutFragment != null) {
                aboutFragment.setCarers(carers);
            }
            getPendingTasks().remove(this);
        }
    }

    // Notes

    public void getNotesTaskTeacher(long childId) {
        NotesTask task = new NotesTask(childId);
        getPendingTasks().add(task);
        task.execute();
    }

    @Override
    public void editNote(Note note) {
        EditNoteDialogFragment dialog = new EditNoteDialogFragment();
        dialog.setNote(note);
        dialog.show(getSupportFragmentManager(), EDIT_NOTE_TAG);
    }

    /**
     * A note with id 0 is new and is created for this child; any other note is updated.
     */
    @Override
    public void saveNote(Note note) {
        SaveNoteTask task = new SaveNoteTask(note);
        getPendingTasks().add(task);
        task.execute();
    }

    @Override
    public void deleteNote(Note note) {
        DeleteNoteTask task = new DeleteNoteTask(note);
        getPendingTasks().add(task);
        task.execute();
    }

    private class NotesTask extends NetworkAsyncTaskTeacher<List<Note>> {
        private final long id;

        NotesTask(long id) {
            this.id = id;
        }

        @Override
        protected List<Note> doNetworkTask() throws Exception {
            return GetChildrenNotes.getNotes(id);
        }

        @Override
        protected void onPostExecute(List<Note> notes) {
            super.onPostExecute(notes);
            if (!checkNetworkException(notes, exception) && notesFragment != null) {
                notesFragment.setNotes(notes);
            }
            getPendingTasks().remove(this);
        }
    }

    private class SaveNoteTask extends NetworkAsyncTaskTeacher<Note> {
        private final Note note;
        private final boolean isNew;

        SaveNoteTask(Note note) {
            this.note = note;
            // New or not is fixed here from the id. Example: a note with id 0 posts its title and
            // text for childId and gets the server's note back, while a note with id 42 is put and
            // the same object is returned.
            this.isNew = note.getId() == 0;
        }

        @Override
        protected Note doNetworkTask() throws Exception {
            if (isNew) {
                return PostNotes.createNote(childId, note.getTitle(), note.getText());
            }
            PutNotes.updateNote(note.getId(), note.getTitle(), note.getText());
            // The update call's reply is not used: updateNote receives the local note object with
            // its edited fields.
            return note;
        }

        @Override
        protected void onPostExecute(Note result) {
            super.onPostExecute(result);
            if (!checkNetworkException(result, exception) && notesFragment != null) {
                // isNew picks addNote for a note that was just created and updateNote for one that
                // was edited.
                if (isNew) {
                    notesFragment.addNote(result);
                } else {
                    notesFragment.updateNote(result);
                }
            }
            getPendingTasks().remove(this);
        }
    }

    private class DeleteNoteTask extends NetworkAsyncTaskTeacher<Note> {
        private final Note note;

        DeleteNoteTask(Note note) {
            this.note = note;
        }

        @Override
        protected Note doNetworkTask() throws Exception {
            // The note itself is returned, so onPostExecute can pass the fragment the exact object
            // to remove, and checkNetworkException sees a non-null result.
            DeleteNote.deleteNote(note.getId());
            return note;
        }

        @Override
        protected void onPostExecute(Note result) {
            super.onPostExecute(result);
            if (!checkNetworkException(result, exception) && notesFragment != null) {
                notesFragment.deleteNote(result);
            }
            getPendingTasks().remove(this);
        }
    }

    // Inbox

    public boolean isUpdating() {
        return updating;
    }

    public void loadNotificationsTaskTeacher(long childId) {
        NotificationsTask task = new NotificationsTask(childId);
        getPendingTasks().add(task);
        task.execute();
    }

    public void callMoreNotificationsFromMainActitivty(String link) {
        MoreNotificationsTask task = new MoreNotificationsTask(link);
        getPendingTasks().add(task);
        task.execute();
    }

    public void markNotificationAsRead(Notification notification, int position) {
        MarkReadTask task = new MarkReadTask(notification, position);
        getPendingTasks().add(task);
        task.execute();
    }

    private class NotificationsTask extends NetworkAsyncTaskTeacher<NotificationList> {
        private final long id;

        NotificationsTask(long id) {
            this.id = id;
            // Set in the constructor, so isUpdating is already true once the task exists, before
            // execute runs.
            updating = true;
        }

        @Override
        protected NotificationList doNetworkTask() throws Exception {
            return GetNotifications.getNotifications(id);
        }

        @Override
        protected void onPostExecute(NotificationList result) {
            super.onPostExecute(result);
            // Cleared before the error check, so the flag is false again after a failure too.
            updating = false;
            if (!checkNetworkException(result, exception)) {
                // Stored in NotificationBusiness, where MoreNotificationsTask later reads it and
                // advances its next link.
                NotificationBusiness.getInstance().setNotifications(result);
                if (inboxFragment != null) {
                    inboxFragment.setNotifications(result.getNotifications());
                }
            }
            getPendingTasks().remove(this);
        }
    }

    /**
     * The inbox appends the next page to the list it already shows, which is the stored list, so
     * only the next link is carried over here.
     */
    private class MoreNotificationsTask extends NetworkAsyncTaskTeacher<NotificationList> {
        private final String link;

        MoreNotificationsTask(String link) {
            this.link = link;
            updating = true;
        }

        @Override
        protected NotificationList doNetworkTask() throws Exception {
            return GetNotifications.getNotifications(link);
        }

        @Override
        protected void onPostExecute(NotificationList result) {
            super.onPostExecute(result);
            updating = false;
            // If no first page was stored, the page just loaded is dropped.
            NotificationList stored = NotificationBusiness.getInstance().getNotifications();
            if (!checkNetworkException(result, exception) && stored != null) {
                // Only the next link is copied into the stored list, so the following request
                // continues after this page.
                stored.setLinkNext(result.getLinkNext());
                if (inboxFragment != null) {
                    inboxFragment.updateNotifications(result);
                }
            }
            getPendingTasks().remove(this);
        }
    }

    private class MarkReadTask extends NetworkAsyncTaskTeacher<Notification> {
        private final Notification notification;
        private final int position;

        MarkReadTask(Notification notification, int position) {
            this.notification = notification;
            this.position = position;
        }

        @Override
        protected Notification doNetworkTask() throws Exception {
            // The request uses the notification's own link, and the notification the server
            // returns is what goes back to the inbox.
            return PatchNotification.markNotificationRead(notification.getSelfLink());
        }

        @Override
        protected void onPostExecute(Notification result) {
            super.onPostExecute(result);
            if (!checkNetworkException(result, exception) && inboxFragment != null) {
                // position is the index the inbox passed in, handed back unchanged so the inbox
                // can replace that row.
                inboxFragment.updateNotification(result, position);
            }
            getPendingTasks().remove(this);
        }
    }

    // My learning

    /**
     * The search covers the pager and the action bar until it goes back.
     */
    public void showSearchFragment(Curriculums curriculums) {
        // Without curriculums, no search is shown.
        if (curriculums == null) {
            return;
        }
        // Hidden here, and shown again in onBackPressed once the search fragment is gone.
        getSupportActionBar().hide();
        findViewById(R.id.childProfileSearch).setVisibility(View.VISIBLE);
        // Adding to the back stack makes back pop the search instead of closing the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.childProfileSearch, SearchFragment.getInstance(curriculums), SEARCH_TAG)
                .addToBackStack(SEARCH_TAG)
                .commit();
    }

    public void setPathSection(Curriculum curriculum) {
        // Forwarded only once the My learning tab has been instantiated; otherwise the call does
        // nothing.
        if (myLearningFragment != null) {
            myLearningFragment.setPathSection(curriculum);
        }
    }

    public void updateList(List<Curriculum> curriculums) {
        if (myLearningFragment != null) {
            myLearningFragment.updateList(curriculums);
        }
    }

    // Journal: the options of a post of today

    /** Edit of a learning post (JournalMenuDialog): the learning composer opens with the post. */
    @Override
    public void editClick(long postId) {
        Child child = getChild();
        Intent intent = new Intent(this, LearningActivity.class);
        // The child is looked up again here, so ChildBusiness must still hold it. The composer
        // receives it under the "children" extra together with the post id.
        intent.putExtra("children", new DailyChildren(child.getId(), child.getName(), child.getNickname()));
        intent.putExtra(LearningActivity.POST_ID, postId);
        startActivity(intent);
    }

    /** Delete of a learning post (JournalMenuDialog). */
    @Override
    public void deleteClick(long postId) {
        // The anonymous subclass adds the list update on top of the task's own onPostExecute. A
        // null exception means the delete succeeded.
        new DeletePostTask(postId, this) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (exception == null) {
                    // The post leaves the shown journal only after a successful delete. The list
                    // is reached through JournalFragment.getInstance for this child, not through
                    // the pager adapter.
                    JournalFragment.getInstance(childId).getJournalPostDisplayer().removePost(postId);
                }
            }
        }.execute();
    }

    /** Delete of a journal post (PostMenuDialog). */
    @Override
    public void postDeleteClick(long postId) {
        new DeleteJournalPostTask(postId, this) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (exception == null) {
                    // Same as deleteClick, but for journal posts, which are removed with
                    // removeJournalPost.
                    JournalFragment.getInstance(childId).getJournalPostDisplayer().removeJournalPost(postId);
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The back press is handled first, and if the search is on the back stack this pops it.
        // The pane is hidden and the action bar shown only once the search fragment can no longer
        // be found.
        super.onBackPressed();
        if (getSupportFragmentManager().findFragmentByTag(SEARCH_TAG) == null) {
            View search = findViewById(R.id.childProfileSearch);
            if (search != null) {
                search.setVisibility(View.GONE);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }
    }
}
