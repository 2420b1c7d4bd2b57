/*
 * Shows a child's journal posts in a swipe-to-refresh list, with a button that opens
 * LearningActivity for that child. Each refresh starts a GetJournalTask on the thread pool. When
 * the task finishes, it reads the post map and places from business singletons and passes them to
 * the JournalPostDisplayer through setJournalPosts and setPlaces. The child id is read from the
 * arguments set by newInstance, and setUserVisibleHint calls onResume and onPause directly.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanravio.common.business.JournalBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildJournalList;
import com.lanravio.common.pojo.Place;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.ui.journal.JournalPostDisplayer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.PlaceBusiness;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Bundle key under which newInstance stores the child id that the lifecycle methods read back.
     */
    private static final String EXTRA_CHILD_ID = "extra_child_id";
    private final JournalPostDisplayer journalPostDisplayer = new JournalPostDisplayer();

    /**
     * Posts grouped by day, then by time of day within that day; the TreeMaps keep both levels
     * sorted in ascending order.
     */
    private TreeMap<LocalDate,TreeMap<LocalTime, Object>> journalPosts;
    private List<Place> places;
    private long childId;
    /**
     * Holds the most recently created fragment, so a second newInstance call replaces it.
     */
    private static JournalFragment instance;
    private SwipeRefreshLayout swipeLayout;
    private View view;
    private Button newJournalPostButton;
    /**
     * Set to this in onResume and used by the task's onPostExecute to deliver results back to the
     * fragment.
     */
    private JournalFragment journalFragment;

    public static JournalFragment newInstance(Long childId){
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CHILD_ID, childId);
        JournalFragment myFragment = new JournalFragment();
        myFragment.setArguments(bundle);
        instance = myFragment;
        return myFragment;
    }
    /**
     * Returns the last fragment built by newInstance whatever childId is passed, or null if none
     * has been built.
     */
    public static JournalFragment getInstance(Long childId){
        return instance;
    }

    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // Falls back to 0 when the key is absent, although newInstance always stores it.
        childId = bundle.getLong(EXTRA_CHILD_ID, 0L);
        // Starts the load before journalFragment is assigned; this is safe because AsyncTask runs
        // onPostExecute on the main thread after this method returns.
        onRefresh();
        journalFragment = this;
        // The button stays in its layout state until posts exist, so a view without data does not
        // offer new posts.
        if (journalPostDisplayer.getJournalPosts() != null) {
            newJournalPostButton.setVisibility(View.VISIBLE);
        }
    }

    public void onPause(){
        super.onPause();
        journalPostDisplayer.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_journal, container, false);
        swipeLayout= view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setSize(50);
        swipeLayout.setColorSchemeResources(R.color.kindieblue);

        // The host activity must be a ChildProfileActivity and also a JournalPostSource, or the
        // casts below throw ClassCastException.
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        journalPostDisplayer.setChild(((ChildProfileActivity)activity).getChild());
        journalPostDisplayer.init(view, R.id.journalPostList, R.id.journalProgress, (JournalPostDisplayer.JournalPostSource)getActivity(), true);
        // Restores data that was already loaded if the view is recreated; both values are null
        // before the first load completes.
        journalPostDisplayer.setJournalPosts(journalPosts);
        journalPostDisplayer.setPlaces(places);

        newJournalPostButton = view.findViewById(R.id.newJournalPostButton);
        newJournalPostButton.setOnClickListener(onNewPostClickListener);
        return view;
    }

    View.OnClickListener onNewPostClickListener = view -> {
        Intent intent = new Intent(getContext(), LearningActivity.class);
        Bundle bundle = new Bundle();
        Child child = ((ChildProfileActivity)Objects.requireNonNull(getActivity())).getChild();
        // The child is wrapped as a Serializable DailyChildren, put into a bundle, then read back
        // and attached to the intent as the "children" extra.
        bundle.putSerializable("children", new DailyChildren(child.getId(), child.getName(), child.getNickname()));
        intent.putExtra("children", (Serializable) bundle.get("children"));
        startActivity(intent);
    };

    private void loadRecyclerViewData() {
        Bundle bundle = getArguments();
        // With no default given, a missing key yields 0.
        childId = bundle.getLong(EXTRA_CHILD_ID);
        // THREAD_POOL_EXECUTOR lets this load run in parallel instead of queuing behind other
        // AsyncTasks on the serial executor.
        new GetJournalTask(childId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refresh(){
        journalPostDisplayer.notifyDataSetChanged();
    }

    public void setJournalPosts(TreeMap<LocalDate, TreeMap<LocalTime, Object>> journalPosts){
        this.journalPosts = journalPosts;
        journalPostDisplayer.setJournalPosts(journalPosts);
        // The button may not exist yet if a load finishes before onCreateView has run.
        if (newJournalPostButton != null && journalPostDisplayer.getJournalPosts() != null) {
            newJournalPostButton.setVisibility(View.VISIBLE);
        }
    }

    public void setPlaces(List<Place> places){
        this.places = places;
        journalPostDisplayer.setPlaces(places);
    }

    public JournalPostDisplayer getJournalPostDisplayer(){
        return this.journalPostDisplayer;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Bundle bundle = getArguments();
            childId = bundle.getLong(EXTRA_CHILD_ID);
            if(view != null) {
                // Calls onResume only after the view exists, because onResume touches the button
                // and the list.
                onResume();
            }
        } else {
            onPause();
        }
    }

    public void refreshFromEdit(){
        Bundle bundle = getArguments();
        childId = bundle.getLong(EXTRA_CHILD_ID);
        // Starts a reload and then pauses the displayer right away; the fresh posts still arrive
        // through onPostExecute.
        loadRecyclerViewData();
        onPause();
    }

    @Override
    public void onRefresh() {
        loadRecyclerViewData();
        // Notifies the list with the data it already has; the newly loaded posts replace it later
        // in onPostExecute.
        refresh();
    }

    private class GetJournalTask extends JournalBusiness.GetChildJournalPostsAsyncTask {
        public GetJournalTask(long childId) {
            super(childId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeLayout.setRefreshing(true);
            // The list is hidden while loading and shown again in onPostExecute whether or not the
            // load failed.
            journalPostDisplayer.getJournalPostList().setVisibility(View.INVISIBLE);
        }

        @Override
        protected ChildJournalList doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(ChildJournalList result) {
            // An error message is parsed as JSON with an "error" field; a message that is not JSON
            // is only logged and no dialog shows, and a null message shows no dialog
            // either.
            if (exception != null && exception.getMessage() != null) {
                // For example, a message of {"error":"Not allowed"} shows "Not allowed", and
                // pressing ok finishes the host activity.
                try {
                    JSONObject reader = new JSONObject(exception.getMessage());
                    Context context = JournalFragment.this.getContext();
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setMessage(reader.getString("error"));
                    builder.setPositiveButton("ok", (dialog, which) -> Objects.requireNonNull(getActivity()).finish());
                    AlertDialog alert11=builder.create();
                    alert11.show();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);

            journalPostDisplayer.getJournalPostList().setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            // Runs even after an error, so the list is filled from whatever the business
            // singletons hold at that moment.
            journalFragment.setJournalPosts(com.lanravio.teacherapp.business.JournalBusiness.getInstance().getJournalPostMap());
            journalFragment.setPlaces(PlaceBusiness.getInstance().getContainers(false));
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
        }
    }
}
