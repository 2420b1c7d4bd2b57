/*
 * Shows people as a three-column grid and forwards taps and long presses on a person button to the
 * hosting PersonSelectionActivity. Subclasses supply the adapter through initPeopleAdapter, which
 * onCreateView calls after the RecyclerView is set up. As an Observer, the fragment redraws that
 * adapter whenever an observed object notifies it.
 */
package com.lanravio.common.ui.personselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.ChildTouchListener;

import java.util.Observable;
import java.util.Observer;

public abstract class PeopleSelectionFragment extends Fragment implements Observer, ChildTouchListener.OnChildButtonTouchListener {

    protected PersonButtonAdapter personAdapter;
    protected RecyclerView recyclerView;

    /**
     * Ignores null views and views whose tag is not a Person. Otherwise it passes the tagged
     * person to the activity, then clears the button's touched flag so the next touch starts
     * fresh.
     */
    @Override
    public void onChildButtonTapped(View view) {
        if (view == null) {
            return;
        }
        if (!(view.getTag() instanceof Person)) {
            return;
        }

        ClickedPerson child = (ClickedPerson) view;

        Person teacher = (Person) view.getTag();
        ((PersonSelectionActivity)getActivity()).onPersonClick(teacher);
        child.setTouched(false);
    }

    /**
     * Same checks and flag reset as a tap, but routed to onPersonLongClick.
     */
    @Override
    public void onChildButtonLongPress(View view) {
        if (view == null) {
            return;
        }
        if (!(view.getTag() instanceof Person)) {
            return;
        }

        ClickedPerson child = (ClickedPerson) view;

        Person teacher = (Person) view.getTag();
        ((PersonSelectionActivity)getActivity()).onPersonLongClick(teacher);
        child.setTouched(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate( R.layout.fragment_recyclerview, null );
        recyclerView = (RecyclerView)v.findViewById(R.id.childrenList);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        personAdapter = initPeopleAdapter();

        return v;
    }

    protected abstract PersonButtonAdapter initPeopleAdapter();

    @Override
    public void update(Observable o, Object arg) {
        // personAdapter is set only in onCreateView, so notifications must arrive after the view
        // exists; the arguments are not inspected and every row is redrawn.
        personAdapter.notifyDataSetChanged();
    }
}
