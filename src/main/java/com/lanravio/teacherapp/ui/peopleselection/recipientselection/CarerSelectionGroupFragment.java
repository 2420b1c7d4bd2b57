/*
 * Supplies one group tab of the recipient picker. The group and its children are looked up from
 * the "groupId" argument, and ChildBusiness is observed so the tab follows changes to the
 * children.
 */
package com.lanravio.teacherapp.ui.peopleselection.recipientselection;

import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.peopleselection.PeopleGroupSelectionFragment;

import java.util.List;
import java.util.Observable;

/**
 * A group tab of the recipient picker: the children of the group, each standing for its carers.
 */
public class CarerSelectionGroupFragment extends PeopleGroupSelectionFragment {

    public CarerSelectionGroupFragment() { }

    private long groupId() {
        // The fragment has to be created with arguments, or this call fails; a missing "groupId"
        // key reads as 0.
        return getArguments().getLong("groupId");
    }

    @Override
    protected Group getGroup() {
        return GroupBusiness.getInstance().getGroup(groupId());
    }

    @Override
    protected List<? extends Person> getPeople() {
        // Children are limited to the current teacher's group ids, as in the tagging tabs.
        return ChildBusiness.getInstance().getChildren(groupId(), TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
    }

    @Override
    protected Observable getObservable() {
        return ChildBusiness.getInstance();
    }
}
