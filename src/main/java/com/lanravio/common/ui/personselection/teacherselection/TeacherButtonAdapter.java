/*
 * Binds persons to TeacherSelectionButton views, reusing the PersonButtonAdapter item holder.
 */
package com.lanravio.common.ui.personselection.teacherselection;

import android.content.Context;
import android.view.ViewGroup;

import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.personselection.PersonButtonAdapter;

import java.util.List;

public class TeacherButtonAdapter extends PersonButtonAdapter {

    public TeacherButtonAdapter(Context context) {
        super(context);
    }

    @Override
    public PersonButtonAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        TeacherSelectionButton childButton = new TeacherSelectionButton(mContext);

        return new PersonButtonAdapter.ItemViewHolder(childButton);
    }

    /**
     * Stores the given list reference rather than a copy and redraws every row, so later changes
     * to that list show on the next refresh.
     */
    public void setParties(List<? extends Person> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }
}
