/*
 * Shows a child's notifications in a paged list inside ChildProfileActivity, which the fragment
 * casts its host to. Loading follows visibility: setUserVisibleHint stores the child id from the
 * arguments and calls onResume, which asks the activity to load. Becoming hidden calls onPause,
 * which clears the id and the shared NotificationBusiness list. The activity hands results back
 * through setNotifications, updateNotifications for later pages and updateNotification for a
 * single row. Reaching the bottom of the list asks for the next page while a next link exists.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.NotificationBusiness;
import com.lanravio.teacherapp.pojo.Notification;
import com.lanravio.teacherapp.pojo.NotificationList;

import java.util.List;

public class InboxFragment extends Fragment {

    private static final String EXTRA_CHILD_ID = "extra_child_id";
    /**
     * Zero means no load is wanted; it is set only while the page is visible and is cleared in
     * onPause.
     */
    private long childId;
    private List<Notification> listNotifications;
    private NotificationAdapter notificationAdapter;
    private ProgressBar progressBar;
    private View view;

    /**
     * The id is unboxed into the arguments, so a null childId throws.
     */
    public static InboxFragment newInstance(final Long childId) {

        Bundle bundle = new Bundle();
        bundle.putLong(InboxFragment.EXTRA_CHILD_ID, childId);
        InboxFragment inboxFragment = new InboxFragment();
        inboxFragment.setArguments(bundle);
        return inboxFragment;

    }

    public InboxFragment() {
    }

    @Override
    public void onResume() {

        super.onResume();
        // A lifecycle resume before the page is made visible finds childId 0 and loads nothing.
        if (this.childId != 0) {
            ((ChildProfileActivity) getActivity()).loadNotificationsTaskTeacher(this.childId);
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        // Dropping the shared list and its next link stops bottomReached from asking for more
        // pages until a fresh load.
        this.childId = 0;
        if (NotificationBusiness.getInstance().getNotifications() != null) {
            NotificationBusiness.getInstance().getNotifications().setLinkNext(null);
            NotificationBusiness.getInstance().setNotifications(null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_inbox, null);
        ListView notificationsListView = view.findViewById(R.id.notifications);
        progressBar = view.findViewById(R.id.progressBar);

        notificationAdapter = new NotificationAdapter(getActivity());
        notificationsListView.setAdapter(notificationAdapter);
        notificationsListView.setOnItemClickListener(onItemClickListener);
        notificationsListView.setOnScrollListener(new InfiniteListViewScrollListener(endGridReachedListener));
        // Also called here in case the list arrived before the view; with no list yet the adapter
        // gets null and the progress bar stays visible.
        displayNotifications();
        return view;

    }

    public void setNotifications(List<Notification> listNotifications) {

        this.listNotifications = listNotifications;
        if (isAdded()) {
            displayNotifications();
        }

    }

    private void displayNotifications() {

        // The progress bar hides only once a list has arrived.
        if (this.listNotifications != null && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        notificationAdapter.setNotifications(this.listNotifications);

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Notification notification = notificationAdapter.getItem(position);
            // Only unread items are passed to the activity, together with their position.
            if (!notification.isRead()) {
                ((ChildProfileActivity) getActivity()).markNotificationAsRead(notification, position);
            }

        }
    };

    public void updateNotification(final Notification notification, int position) {
        notificationAdapter.updateNotification(notification, position);
    }

    /////////////load more functions //////////////

    InfiniteListViewScrollListener.EndListReachedListener endGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void bottomReached() {
            // More is requested only when the activity is not already loading, a list is loaded
            // and it has a next link. While isUpdating is true, further bottom events are ignored.
            if (!((ChildProfileActivity) getContext()).isUpdating() && NotificationBusiness.getInstance().getNotifications() != null && NotificationBusiness.getInstance().getNotifications().getLinkNext() != null) {
                ((ChildProfileActivity) getContext()).callMoreNotificationsFromMainActitivty(NotificationBusiness.getInstance().getNotifications().getLinkNext());
            }
        }

        @Override
        public void topReached() {
        }
    };

    public void updateNotifications(NotificationList notificationList){
        // Appends the next page to the list handed in by setNotifications, so that call must come
        // first; a null list throws here. The adapter is then only redrawn.
        listNotifications.addAll(notificationList.getNotifications());
        notificationAdapter.notifyDataSetChanged();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Defaults to 0, which makes onResume skip loading.
            this.childId = getArguments().getLong(InboxFragment.EXTRA_CHILD_ID, 0);
            // Without a view yet, the load waits for the lifecycle onResume.
            if (view != null) {
                onResume();
            }
        } else {
            onPause();
        }
    }
}
