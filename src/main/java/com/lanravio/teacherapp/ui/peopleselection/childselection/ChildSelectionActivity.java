package com.lanravio.teacherapp.ui.peopleselection.childselection;

import android.content.Intent;
import android.os.Bundle;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.peopleselection.PeopleGroupSelectionActivity;

import java.util.List;

/**
 * Picks children group by group. A tap toggles a child; a tap on a group header selects the
 * whole group, or clears it when some of it is selected. The selection lives in ChildBusiness
 * and is cleared when the screen goes away.
 */
public abstract class ChildSelectionActivity extends PeopleGroupSelectionActivity {

    /**
     * When false, the tabs are rebuilt after returning from another screen, so they show the
     * current children; subclasses that keep their tabs set it to true.
     */
    protected boolean noRedrawTabNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!noRedrawTabNeeded) {
            // clearAllTabs loses the current tab, so it is read first and restored only while that
            // index still exists. For example, tab 3 cannot be restored when only 2 groups remain.
            int current = groupTabHost.getCurrentTab();
            groupTabHost.clearAllTabs();
            initTabs();
            if (current < groupTabHost.getTabWidget().getTabCount()) {
                groupTabHost.setCurrentTab(current);
            }
        }
    }

    @Override
    public void onPersonClick(Person person) {
        // Asks for the opposite of the child's current state, so each tap toggles it.
        ChildBusiness.getInstance().selectChild(person.getId(), !person.isSelected());
    }

    @Override
    public void onPersonLongClick(Person person) {
    }

    @Override
    public void onGroupClick(Group group) {
        List<Long> groups = TeacherBusiness.getInstance().getCurrentTeacher().getGroups();
        // If any child of the group is selected, the header tap clears the whole group; only when
        // none is selected does it select them all.
        boolean atLeastOneSelected = false;
        for (Child child : ChildBusiness.getInstance().getChildren(group.getId(), groups)) {
            if (child.isSelected()) {
                atLeastOneSelected = true;
                break;
            }
        }
        ChildBusiness.getInstance().selectChildrenFromGroup(group.getId(), false, !atLeastOneSelected, groups);
    }

    @Override
    protected void setResult() {
        // The result carries no data; callers read the selection from ChildBusiness.
        setResult(RESULT_OK);
    }
}
