package com.lanravio.teacherapp.ui.attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Place;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.PlaceBusiness;
import com.lanravio.teacherapp.pojo.ChildStatus;
import com.lanravio.teacherapp.ui.attendance.dialog.DialogSignOut;
import com.lanravio.teacherapp.ui.attendance.dialog.OnChooseSignOutDialogListener;
import com.lanravio.teacherapp.ui.base.TeacherMainActivityFragment;
import com.lanravio.teacherapp.ui.childprofile.ChildProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Attendance page: hosts PlacesFragment (one tab per place) as a child fragment, starts the
 * child, status, place and group loads it waits for, and carries out the actions of its
 * PlaceFragments: sign in, sign out, naps, opening a profile and moving selected children.
 */
public class AttendanceFragment extends TeacherMainActivityFragment implements OnChooseSignOutDialogListener {

    /**
     * Tag under which the places fragment is found again after the view is recreated, so a second
     * one is not added.
     */
    private static final String PLACES_TAG = "places";
    private static final String SIGN_OUT_DIALOG_TAG = "signOutDialog";

    // 1 = normal mode, 2 = multi-selection (move) mode
    private int mode = 1;
    private View moveBar;
    private PlaceFragment.OnMovedListenerGroup onMovedListenerGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // moveBar starts hidden in the layout only if the layout says so; enterMoveMode and
        // cancelMove are what change it afterwards.
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        moveBar = view.findViewById(R.id.moveBar);
        Button moveButton = (Button) view.findViewById(R.id.moveButton);
        moveButton.setText(R.string.Move_to);
        moveButton.setOnClickListener(v -> chooseDestination());
        Button cancelButton = (Button) view.findViewById(R.id.cancelMoveButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this::cancelMove);

        // After a configuration change the child fragment manager already holds the places
        // fragment, and replacing it again would reset its tabs.
        PlacesFragment placesFragment = (PlacesFragment) getChildFragmentManager().findFragmentByTag(PLACES_TAG);
        if (placesFragment == null) {
            placesFragment = new PlacesFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.placesContainer, placesFragment, PLACES_TAG).commit();
        }
        // Runs for a found fragment as well, so it points at this instance rather than one whose
        // view has gone.
        placesFragment.setOwner(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title belongs to the activity's layout; without that view nothing is changed.
        if (getActivity() != null) {
            TextViewCustom titleTv = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
            if (titleTv != null) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(R.string.Attendance);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A selection must not survive the page, or the next page would start with it.
        ChildBusiness.getInstance().unselectAllChildren();
    }

    /**
     * Children first, then their statuses (AsyncTasks run one after another), places and groups;
     * PlacesFragment builds its tabs once all of them have been reported.
     */
    @Override
    public void refreshData() {
        // Each task stays in pendingTasks until its own onPostExecute removes it, whether the load
        // worked or not.
        LoadChildren loadChildren = new LoadChildren();
        pendingTasks.add(loadChildren);
        loadChildren.execute();

        LoadStatuses loadStatuses = new LoadStatuses();
        pendingTasks.add(loadStatuses);
        loadStatuses.execute();

        LoadPlaces loadPlaces = new LoadPlaces();
        pendingTasks.add(loadPlaces);
        loadPlaces.execute();

        LoadGroups loadGroups = new LoadGroups();
        pendingTasks.add(loadGroups);
        loadGroups.execute();
    }

    public int getMode() {
        return mode;
    }

    public void enterMoveMode() {
        mode = 2;
        if (moveBar != null) {
            moveBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves move mode and clears the selection; the view argument is the clicked cancel button,
     * or null when a PlaceFragment asks. The button goes through the shown place page, which
     * puts its Select label back and calls this again with null.
     */
    public void cancelMove(View view) {
        if (view != null && onMovedListenerGroup != null) {
            onMovedListenerGroup.onMoved();
            return;
        }
        mode = 1;
        if (moveBar != null) {
            moveBar.setVisibility(View.GONE);
        }
        ChildBusiness.getInstance().unselectAllChildren();
    }

    public void setOnMovedListenerGroup(PlaceFragment.OnMovedListenerGroup onMovedListenerGroup) {
        this.onMovedListenerGroup = onMovedListenerGroup;
    }

    public void openChildProfile(long childId) {
        Intent intent = new Intent(getActivity(), ChildProfileActivity.class);
        intent.putExtra(ChildProfileActivity.CHILD_ID, childId);
        startActivity(intent);
    }

    public void signIn(Child child, long placeId) {
        new ChildBusiness.SigninChildren(child, placeId).execute();
    }

    /**
     * Asks first whether the child really leaves; the answer comes back through
     * onSignOutClick or onKeepClick.
     */
    public void signOut(Child child) {
        DialogSignOut dialog = new DialogSignOut(child);
        // The target fragment is how the dialog's answer reaches onSignOutClick or onKeepClick
        // here.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), SIGN_OUT_DIALOG_TAG);
    }

    public void startNap(Child child) {
        new ChildBusiness.StartNap(child).execute();
    }

    public void endNap(Child child) {
        new ChildBusiness.EndNap(child).execute();
    }

    @Override
    public void onSignOutClick(Child child) {
        new ChildBusiness.SignoutChildren(child).execute();
    }

    /**
     * PlaceFragment already cleared the child's place before asking, so the statuses are read
     * again to put the child back where the server has it.
     */
    @Override
    public void onKeepClick(Child child) {
        LoadStatuses loadStatuses = new LoadStatuses();
        pendingTasks.add(loadStatuses);
        loadStatuses.execute();
    }

    /**
     * Lists the places, then the groups; the Absent entry signs the selected children out, any
     * other place signs them in there, and a group takes them in for now.
     */
    private void chooseDestination() {
        final Set<Child> selected = ChildBusiness.getInstance().getSelectedChildren();
        // With nothing selected or no activity to build the dialog on, no list is shown.
        if (selected.isEmpty() || getActivity() == null) {
            return;
        }
        final List<Place> places = PlaceBusiness.getInstance().getContainers(true);
        final List<Group> groups = GroupBusiness.getInstance().getTeacherGroups(null, false);
        // Places come first, then groups, so an index below places.size() is a place. For example,
        // 3 places and 2 groups give 5 names, and index 4 is groups.get(1).
        String[] names = new String[places.size() + groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = i < places.size() ? places.get(i).getName() : groups.get(i - places.size()).getName();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Move_to)
                .setItems(names, (dialog, which) -> {
                    if (which < places.size()) {
                        // The selection is copied into a list of its own before moveChildren
                        // clears it at the end.
                        moveChildren(new ArrayList<>(selected), places.get(which));
                    } else {
                        moveToGroup(selected, groups.get(which - places.size()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void moveToGroup(Set<Child> children, Group group) {
        // One task per child. The tasks are only started when the selection is cleared below.
        for (Child child : children) {
            new ChildBusiness.ChangeGroupTemporarily(child, group.getId()).execute();
        }
        // Leaving move mode goes through the shown place page when one has registered, which comes
        // back with cancelMove(null). Otherwise it is done directly.
        if (onMovedListenerGroup != null) {
            onMovedListenerGroup.onMoved();
        } else {
            cancelMove(null);
        }
    }

    private void moveChildren(List<Child> children, Place place) {
        // The Absent entry is recognised by its name resource, not by its id.
        if (place.getNameRes() == R.string.Absent) {
            for (Child child : children) {
                // Signing out is one task per child, while signing in below sends the whole list
                // in one task.
                new ChildBusiness.SignoutChildren(child).execute();
            }
        } else {
            new ChildBusiness.SigninChildren(children, place.getId()).execute();
        }
        if (onMovedListenerGroup != null) {
            onMovedListenerGroup.onMoved();
        } else {
            cancelMove(null);
        }
    }

    /**
     * The inherited result handling runs only when checkNetworkException reports no failure. The
     * task leaves pendingTasks either way, and network errors go to deleteSessions.
     */
    private class LoadChildren extends ChildBusiness.LoadChildrenTask {
        @Override
        protected void onPostExecute(List<Child> children) {
            if (!checkNetworkException(children, exception)) {
                super.onPostExecute(children);
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadStatuses extends ChildBusiness.LoadChildrenStatusTask {
        @Override
        protected void onPostExecute(Set<ChildStatus> statuses) {
            if (!checkNetworkException(statuses, exception)) {
                super.onPostExecute(statuses);
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadPlaces extends PlaceBusiness.LoadPlacesTask {
        @Override
        protected void onPostExecute(List<Place> places) {
            if (!checkNetworkException(places, exception)) {
                super.onPostExecute(places);
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    /**
     * This is the common GroupBusiness task, named in full because the simple name GroupBusiness
     * is the teacher app's import.
     */
    private class LoadGroups extends com.lanravio.common.business.GroupBusiness.LoadGroupsTask {
        @Override
        protected void onPostExecute(List<Group> groups) {
            if (!checkNetworkException(groups, exception)) {
                super.onPostExecute(groups);
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }
}
