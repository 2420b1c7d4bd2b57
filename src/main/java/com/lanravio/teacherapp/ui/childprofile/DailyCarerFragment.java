/*
 * Shows a child's daily report as a list that can be pulled to refresh, and opens detail screens
 * for tapped entries. Each load runs a GetChildDailyReportTask for childId. The task shows the
 * spinner and hides the list; on success it builds a new DailyReportAdapter, wires its click
 * handlers, sorts the entries with DateComparator and keeps the result in dailyItems, which the
 * handlers index by position. childId also acts as a visibility flag: it is zeroed on pause or
 * when hidden and read from the arguments when shown, so onResume loads only when an id is already
 * set. Started tasks are tracked in pendingTasks until they finish.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanravio.common.business.DailyReportBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.GeneralDailyRes;
import com.lanravio.common.pojo.Generic;
import com.lanravio.common.ui.dailyreport.DRBathActivity;
import com.lanravio.common.ui.dailyreport.DRMealActivity;
import com.lanravio.common.ui.dailyreport.DRMedicationActivity;
import com.lanravio.common.ui.dailyreport.DRMoodActivity;
import com.lanravio.common.ui.dailyreport.DRNapActivity;
import com.lanravio.common.ui.dailyreport.DRNoteActivity;
import com.lanravio.common.ui.dailyreport.ParallaxRecyclerAdapter;
import com.lanravio.common.ui.dailyreport.newdaily.DailyReportAdapter;
import com.lanravio.common.ui.dailyreport.newdaily.OnMorePictureClick;
import com.lanravio.common.ui.dailyreport.newdaily.OnPictureClick;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.gallery.LearningAlbumActivity;
import com.lanravio.common.utils.comparator.DateComparator;
import com.lanravio.teacherapp.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class DailyCarerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String EXTRA_CHILD_ID = "extra_child_id";
    /**
     * This is compared against the note's character count, not its line count: a note longer than
     * 34 characters opens the full note screen, and a shorter one opens nothing.
     */
    private static final int NOTE_LINES_CAP=34;

    /**
     * These tags are matched against Generic.getType(); MED to NOTE also serve as the bundle keys
     * under which each detail activity receives its entry.
     */
    public static final String ACTIVITY_TAG = "ACTIVITY";
    public static final String MED = "MED";
    public static final String NAP = "NAP";
    public static final String BATH = "BATH";
    public static final String MOOD = "MOOD";
    public static final String MEAL = "MEAL";
    public static final String NOTE = "NOTE";

    private DailyReportAdapter adapter;
    private long childId;
    private Child currentChild;
    private GeneralDailyRes dailyItems;

    private Activity activity;
    /**
     * Holds tasks that were started and have not finished; stopPendingTasks cancels each one and
     * empties the set.
     */
    private Set<AsyncTask> pendingTasks = new HashSet<AsyncTask>();
    private SwipeRefreshLayout swipeLayout;
    private View view;
    private RecyclerView mRecyclerView;

    public static DailyCarerFragment newInstance(Long childId) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_CHILD_ID, childId);
        DailyCarerFragment fragment = new DailyCarerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when an id is already held. On the first resume, childId is 0, so only the id
        // is read and no load starts; the next resume or a visibility change loads.
        if (childId != 0) {
            refreshDailyReportData(new DateTime());
        } else {
            childId = getArguments().getLong(EXTRA_CHILD_ID, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zeroing here means the following resume only re-reads the id from the arguments without
        // loading.
        childId = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_report_client, null);
        activity = getActivity();
        setHasOptionsMenu(true);

        currentChild = ((ChildProfileActivity) this.getActivity()).getChild();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.kindieblue);

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Handlers are set on the current adapter, so this must run after a new adapter is assigned,
     * as onPostExecute does.
     */
    private void createAdapter() {

        adapter.setOnMorePictureClick(new OnMorePictureClick() {
            @Override
            public void onMorePictureClick(List<AttachmentLearningAlbum> attachments) {
                Intent intent = new Intent(activity, LearningAlbumActivity.class);
                intent.putExtra("extra_attachments", (Serializable) attachments);
                intent.putExtra("album", true);
                startActivity(intent);
            }
        });
        adapter.setOnPictureClick(new OnPictureClick() {

            @Override
            public void onPictureClick(List<AttachmentLearningAlbum> attachments, AttachmentLearningAlbum attacment, int position, int albumPosition) {

                // position indexes dailyItems' entry list, which is the same sorted list the
                // adapter shows.
                String type = dailyItems.getGeneric().get(position).getType();

                // Only ACTIVITY entries open the album at the tapped picture; a tap on any other
                // type does nothing here.
                switch (type) {

                    case ACTIVITY_TAG:
                        Intent intent = new Intent(activity, LearningAlbumActivity.class);
                        intent.putExtra("extra_attachments", (Serializable) attachments);
                        // The album position is stored on the attachment so the viewer can open at
                        // that picture.
                        attacment.setPosition(albumPosition);
                        intent.putExtra("extra_attachment", attacment);
                        startActivity(intent);
                        break;

                }
            }
        });

        adapter.setOnClickEvent(new ParallaxRecyclerAdapter.OnClickEvent() {

            @Override
            public void onClick(View view, int position) {
                // Each entry type puts its payload in this bundle under its own tag, for example a
                // NAP entry's nap under "NAP", and starts the matching detail activity.
                Bundle info = new Bundle();
                Generic generic = dailyItems.getGeneric().get(position);

                switch (generic.getType()) {

                    case MED:
                        Intent medIntent = new Intent(activity, DRMedicationActivity.class);
                        info.putSerializable(MED, generic.getMed());
                        medIntent.putExtras(info);
                        startActivity(medIntent);
                        break;
                    case NAP:
                        Intent napIntent = new Intent(activity, DRNapActivity.class);
                        info.putSerializable(NAP, generic.getNap());
                        napIntent.putExtras(info);
                        startActivity(napIntent);
                        break;
                    case BATH:
                        Intent bathIntent = new Intent(activity, DRBathActivity.class);
                        info.putSerializable(BATH, generic.getBath());
                        bathIntent.putExtras(info);
                        startActivity(bathIntent);
                        break;
                    case MOOD:
                        Intent moodIntent = new Intent(activity, DRMoodActivity.class);
                        info.putSerializable(MOOD, generic.getMood());
                        moodIntent.putExtras(info);
                        startActivity(moodIntent);
                        break;
                    case MEAL:
                        Intent mealIntent = new Intent(activity, DRMealActivity.class);
                        info.putSerializable(MEAL, generic.getMeal());
                        mealIntent.putExtras(info);
                        startActivity(mealIntent);
                        break;
                    case NOTE:
                        // For example, a 20-character note opens nothing, while a 40-character
                        // note opens DRNoteActivity.
                        if (generic.getNote().getText().length() > NOTE_LINES_CAP) {
                            Intent noteIntent = new Intent(activity, DRNoteActivity.class);
                            info.putSerializable(NOTE, generic.getNote());
                            noteIntent.putExtras(info);
                            startActivity(noteIntent);

                        }
                        break;
                }
                // The transition is applied after every tap, including short notes and unmatched
                // types that start no activity.
                activity.overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always loads the current date, whatever date was loaded before.
        GetChildDailyReportTask task = new GetChildDailyReportTask(childId, new DateTime());
        task.execute();
        pendingTasks.add(task);
    }

    public void refreshDailyReportData(DateTime selectedDate) {
        GetChildDailyReportTask task = new GetChildDailyReportTask(childId, selectedDate);
        task.execute();
        pendingTasks.add(task);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // When shown, the id is read and, if the view exists, onResume loads at once because the
        // id is now set (unless the argument is 0). When hidden, onPause zeroes the id.
        if (visible) {
            childId = getArguments().getLong(EXTRA_CHILD_ID, 0);
            if (view != null) {
                onResume();
            }
        } else {
            onPause();
        }
    }

    private void stopPendingTasks() {
        for (AsyncTask task : pendingTasks) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    private class GetChildDailyReportTask extends DailyReportBusiness.GetDailyForChildAsyncTask {

        GetChildDailyReportTask(Long childId, DateTime selectedDate) {
            super(childId, selectedDate);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The list stays hidden while loading; onPostExecute makes it visible again whether or
            // not the load succeeded.
            swipeLayout.setRefreshing(true);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected GeneralDailyRes doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        /**
         * Errors are not reported here; a failed load shows up in onPostExecute as a null result.
         */
        @Override
        public void handleError(LanraVioNetworkException exception) {
            //Implemented in onPostExecute
        }

        @Override
        protected void onPostExecute(GeneralDailyRes res) {
            super.onPostExecute(res);
            // On failure the old list stays; the refresh spinner is stopped either way.
            swipeLayout.setRefreshing(false);
            if (checkNetworkException(res, exception) == false) {
                // A fresh adapter is made for each successful load, which is why createAdapter is
                // called again right after.
                adapter = new DailyReportAdapter(res.getGeneric());
                mRecyclerView.setAdapter(adapter);
                createAdapter();
                // The list is sorted in place, and that same list goes to setData and into
                // dailyItems, so click positions match the order shown.
                Collections.sort(res.getGeneric(), new DateComparator());
                dailyItems = res;
                adapter.setData(res.getGeneric());
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            // Removing the task keeps the set limited to tasks that have not finished.
            pendingTasks.remove(this);
        }
    }

    /**
     * Only a null result counts as failure: a non-null result returns false whatever the exception
     * argument holds.
     */
    protected boolean checkNetworkException(Object res, LanraVioNetworkException exception) {
        if (res == null) {
            return true;
        }
        return false;
    }
}
