/*
 * Shows the children at one place, grouped into sections by the current teacher's groups, and lets
 * the teacher open, select or sign children in and out. The place id comes from the fragment
 * arguments, and the owning AttendanceFragment is two parent levels up, so this fragment only
 * works nested that deep. updateSections() rebuilds the whole list on creation, on each search
 * edit and on each ChildBusiness notification, which is received between onStart and onStop.
 * Because each rebuild swaps in a new adapter, the grid's scroll state is saved into the arguments
 * before actions that may change the list, and restored at the end of every rebuild.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.business.ChildHelper;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Place;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.ui.ChildTouchListener;
import com.lanravio.common.ui.SectionedGridRecyclerViewAdapter;
import com.lanravio.common.ui.personselection.ChildAttendanceButton;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.PlaceBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PlaceFragment extends Fragment implements ChildTouchListener.OnChildButtonTouchListener, Observer {
    public static final String PLACE_ID = "placeId";
    private static final String RECYCLE_STATE = "recycle_state";

    /**
     * Stores the layout manager's state in the arguments, where updateSections() reads it back
     * after replacing the adapter; it needs non-null arguments and a list already set up by
     * onCreateView.
     */
    public void saveScrolledState(){
        getArguments().putParcelable(RECYCLE_STATE,childrenList.getLayoutManager().onSaveInstanceState());
    }

    private RecyclerView childrenList;
    private ChildrenGroupAdapter childrenAdapter;
    private View header;
    private EditText searchField;
    private long placeId;
    private TextView tvPlace;

    private TextView selectDeselectTV;
    /**
     * Each edit of the search text refilters the list; focus is requested again after the rebuild
     * so that typing continues in the field.
     */
    TextWatcher searchTextWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSections();
            searchField.requestFocus();
        }
    };

    /**
     * The grandparent fragment, looked up in onCreate; tap handlers look it up again the same way.
     */
    private AttendanceFragment owner;

    public interface OnMovedListenerGroup{
        void onMoved();

    }

    private Place place;


    public PlaceFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placeId = getArguments().getLong(PLACE_ID);
        }else{
            // -1 marks a fragment created without arguments, so the list is then filled for place
            // id -1.
            placeId = -1;
        }
        owner = (AttendanceFragment) getParentFragment().getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, so the owner calls back the fragment that is currently
        // showing.
        owner.setOnMovedListenerGroup(onMovedListener);
    }

    /**
     * When the owner reports that a move finished, the select label is reset and move mode is
     * cancelled, keeping the toggle text in step with the owner.
     */
    private OnMovedListenerGroup onMovedListener = new OnMovedListenerGroup() {
        @Override
        public void onMoved() {
            selectDeselectTV.setText(R.string.select_tv);
            owner.cancelMove(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, null);
        childrenList = (RecyclerView)rootView.findViewById(R.id.childrenList);
        header = inflater.inflate(R.layout.header_container_list, null, false);

        tvPlace = (TextView) header.findViewById(R.id.containerName);
        searchField = (EditText) header.findViewById(R.id.search);
        searchField.addTextChangedListener(searchTextWatcher);
        place = PlaceBusiness.getInstance().getPlace(placeId);
        if (place != null) {
            tvPlace.setText(place.getName());
        }
        // Tapping the place name selects every child at this place within the teacher's groups and
        // switches the owner to move mode.
        tvPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceFragment f = (AttendanceFragment) PlaceFragment.this.getParentFragment().getParentFragment();
                ChildBusiness.getInstance().selectChildrenFromPlace(placeId, true, true, TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
                f.enterMoveMode();
            }
        });


        selectDeselectTV = (TextView) header.findViewById(R.id.select_deselect_tv);
        selectDeselectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScrolledState();
                 // The toggle's state is read from its own text: showing the select string means
                 // the next tap enters move mode, and any other text cancels it.
                 if (selectDeselectTV.getText().equals(getString(R.string.select_tv))){
                     selectDeselectTV.setText(R.string.deselect_tv);
                     owner.enterMoveMode();
                 }else {
                     selectDeselectTV.setText(R.string.select_tv);
                     owner.cancelMove(null);

                 }
            }
        });

        childrenList.setHasFixedSize(true);
        // Three children per row.
        childrenList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        childrenAdapter = new ChildrenGroupAdapter(getActivity());
        updateSections();
        childrenList.addOnItemTouchListener(new ChildTouchListener(this));

        return rootView;
    }


    /**
     * Builds a flat child list plus section headers, one header per group that has matches. Each
     * section's offset is the index of that group's first child in the flat list: groups with 4
     * and 2 matching children give sections at 0 and 4, and a group with none gets no header and
     * adds nothing to the offset.
     */
    private void updateSections() {
        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        Teacher t = TeacherBusiness.getInstance().getCurrentTeacher();
        if (t != null) {
            List<Group> teacherGroups = GroupBusiness.getInstance().getTeacherGroups(t, false);
            List<Child> allChildren = new ArrayList<Child>();
            if (teacherGroups != null) {
                int offset = 0;
                for (Group tGroup : teacherGroups) {
                    // Children are filtered by group, this place and the current search text.
                    List<Child> children = ChildBusiness.getInstance().getChildren(tGroup.getId(), placeId,searchField.getText().toString(), false,t.getGroups());
                    if (!children.isEmpty()) {
                        sections.add(new SectionedGridRecyclerViewAdapter.Section(offset, new String[] { tGroup.getName() }, tGroup));
                        offset += children.size();
                        allChildren.addAll(children);
                    }
                }
            }
            // When there is no current teacher, the children adapter is left untouched but an
            // empty section set is still installed below.
            childrenAdapter.setChildren(allChildren);
        }
        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
        // A new sectioned adapter wraps the same children adapter and header on every call.
        SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(
                getActivity(),
                R.layout.item_group_section,
                new int[] { R.id.groupName },
                childrenList,
                childrenAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        mSectionedAdapter.setHeader(header);
        childrenList.setAdapter(mSectionedAdapter);

        // With arguments present, the saved scroll state is restored; otherwise a non-empty list
        // is scrolled to position 1.
        if(getArguments()!= null){
            Parcelable a = getArguments().getParcelable(RECYCLE_STATE);
            childrenList.getLayoutManager().onRestoreInstanceState(a);
        } else {
            if (childrenList.getAdapter().getItemCount() > 0) {
                childrenList.scrollToPosition(1);
            }
        }
    }

    @Override
    public void onChildButtonTapped(View view) {
        // Saved before any change, so that if the change reaches update() and rebuilds the list
        // the position comes back.
        saveScrolledState();
        AttendanceFragment f = (AttendanceFragment) getParentFragment().getParentFragment();
        if (view != null && view.getTag() instanceof Child) {
            ChildAttendanceButton cab = (ChildAttendanceButton) view;
            if (f.getMode() == 1) {
                f.openChildProfile(cab.getChild().getId());
            } else if (f.getMode() == 2) {
                ChildBusiness.getInstance().selectChild(cab.getChild().getId(), !cab.getChild().isSelected());
                cab.changeSelectionState();
            }
            cab.setTouched(false);
        }
        if(view != null && view.getTag() instanceof Group) {
           selectDeselectTV.setText(R.string.deselect_tv);
           ChildBusiness.getInstance().selectChildrenFromGroupAndPlace(((Group) view.getTag()).getId(), place.getId(), searchField.getText().toString(), true, true, TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
           f.enterMoveMode();
        }
    }


    @Override
    public void onChildButtonLongPress(View view) {
        if (view instanceof  ChildAttendanceButton) {
            ChildAttendanceButton cab = (ChildAttendanceButton)view;
            AttendanceFragment f = (AttendanceFragment) getParentFragment().getParentFragment();
            if (f.getMode() == 1) {
                Child c = cab.getChild();
                if (ChildHelper.getStatus(c) == 1 && PlaceBusiness.getInstance().getPlace(c.getCurrentPlaceId()).isNapRoom()) {
                    if (c.isNapping()) {
                        f.endNap(c);
                    } else {
                        f.startNap(c);
                    }
                } else {
                    switch (ChildHelper.getStatus(c)) {
                        case 1:
                            c.setCurrentPlaceId(0);
                            f.signOut(c);
                            break;
                        case 2:
                        case 3:
                            long mainPlaceId = PlaceBusiness.getInstance().getMainPlace().getId();
                            f.signIn(c, mainPlaceId);
                            c.setCurrentPlaceId(mainPlaceId);
                            break;
                    }
                    saveScrolledState();
                    cab.setChild(c);
                    cab.launchAnimation();
                }
            }
            // The touched flag is cleared for every child button, whatever the mode.
            cab.setTouched(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so list rebuilds only happen while the fragment is
        // started.
        ChildBusiness.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChildBusiness.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof ChildBusiness) {
            updateSections();
        }
    }
}
