/*
 * Supplies one group tab of the tagging screen. The group and its children are looked up from the
 * "groupId" argument, limited to the current teacher's groups, and ChildBusiness is observed for
 * changes. It keeps the shared grid and header handling but swaps each person button for a
 * PersonTagSelectionButton.
 */
package com.lanravio.teacherapp.ui.peopleselection.tagselection;

import android.view.ViewGroup;

import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.personselection.PersonButtonAdapter;
import com.lanravio.common.ui.personselection.teacherselection.TeacherButtonAdapter;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.peopleselection.PeopleGroupSelectionFragment;

import java.util.List;
import java.util.Observable;

/**
 * A group tab of the picture tagging screen: the children of the group as tag buttons that show
 * presence, whether they are tagged and whether photo consent is missing.
 */
public class ChildTagSelectionGroupFragment extends PeopleGroupSelectionFragment {

    public ChildTagSelectionGroupFragment() { }

    private long groupId() {
        // Requires a "groupId" argument; a missing key reads as 0.
        return getArguments().getLong("groupId");
    }

    @Override
    protected Group getGroup() {
        return GroupBusiness.getInstance().getGroup(groupId());
    }

    @Override
    protected List<? extends Person> getPeople() {
        return ChildBusiness.getInstance().getChildren(groupId(), TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
    }

    @Override
    protected Observable getObservable() {
        return ChildBusiness.getInstance();
    }

    @Override
    protected PersonButtonAdapter initPeopleAdapter() {
        // This stays a TeacherButtonAdapter because the base fragment casts personAdapter to that
        // type; only the item view created for each row changes.
        return new TeacherButtonAdapter(getActivity()) {
            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(new PersonTagSelectionButton(mContext));
            }
        };
    }
}
