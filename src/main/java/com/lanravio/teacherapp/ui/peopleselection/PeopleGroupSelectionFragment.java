/*
 * Builds one tab of the group picker. It fills the person adapter that the superclass view set up
 * with the subclass's people, then wraps that adapter in a sectioned adapter with a single header
 * for the subclass's group. Taps on the grid are routed through ChildTouchListener back to this
 * fragment. While started, the fragment observes the subclass's Observable. Header taps go to the
 * hosting PeopleGroupSelectionActivity, and all other taps go to the superclass handling.
 */
package com.lanravio.teacherapp.ui.peopleselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.ChildTouchListener;
import com.lanravio.common.ui.SectionedGridRecyclerViewAdapter;
import com.lanravio.common.ui.personselection.PeopleSelectionFragment;
import com.lanravio.common.ui.personselection.PersonButtonAdapter;
import com.lanravio.common.ui.personselection.teacherselection.TeacherButtonAdapter;
import com.lanravio.teacherapp.R;

import java.util.List;
import java.util.Observable;

/**
 * One tab of a PeopleGroupSelectionActivity: a header naming the group (a tap on it goes to
 * onGroupClick) over the grid of its people. Subclasses say which group and people, and which
 * business object to observe for selection changes.
 */
public abstract class PeopleGroupSelectionFragment extends PeopleSelectionFragment {

    protected abstract Group getGroup();

    protected abstract List<? extends Person> getPeople();

    protected abstract Observable getObservable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view has to be created first because personAdapter and recyclerView are
        // used below. The cast assumes the adapter from initPeopleAdapter is a
        // TeacherButtonAdapter, so an override must return that type or a subclass of it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TeacherButtonAdapter) personAdapter).setParties(getPeople());
        Group group = getGroup();
        SectionedGridRecyclerViewAdapter sectioned = new SectionedGridRecyclerViewAdapter(getActivity(),
                R.layout.item_group_section, new int[]{R.id.groupName}, recyclerView, personAdapter);
        // A null group gives no section at all, so the grid shows its people with no header.
        // Otherwise one section starts at position 0, with the group name as its text and the
        // Group object attached; the tag check in onChildButtonTapped looks for a Group.
        if (group != null) {
            sectioned.setSections(new SectionedGridRecyclerViewAdapter.Section[]{
                    new SectionedGridRecyclerViewAdapter.Section(0, new String[]{group.getName()}, group)});
        } else {
            sectioned.setSections(new SectionedGridRecyclerViewAdapter.Section[0]);
        }
        recyclerView.setAdapter(sectioned);
        recyclerView.addOnItemTouchListener(new ChildTouchListener(this));
        return view;
    }

    @Override
    protected PersonButtonAdapter initPeopleAdapter() {
        return new TeacherButtonAdapter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is added in onStart and removed in onStop, so a stopped tab gets no
        // selection updates; each start is matched by one stop.
        getObservable().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getObservable().deleteObserver(this);
    }

    @Override
    public void onChildButtonTapped(View view) {
        // A Group tag marks the header. The cast means this fragment has to be hosted by a
        // PeopleGroupSelectionActivity. Returning here keeps header taps away from the person
        // handling in the superclass.
        if (view != null && view.getTag() instanceof Group) {
            ((PeopleGroupSelectionActivity) getActivity()).onGroupClick((Group) view.getTag());
            return;
        }
        super.onChildButtonTapped(view);
    }
}
