package com.lanravio.teacherapp.ui.peopleselection;

import com.lanravio.common.business.ConversationPartyBusiness;
import com.lanravio.common.pojo.ConversationParty;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.peopleselection.recipientselection.RecipientSelectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The teachers tab of the recipient picker: every teacher the user may write to. Its header is
 * the shared TEACHER_GROUP, which the activity recognises by identity.
 */
public class TeacherSelectionGroupFragment extends PeopleGroupSelectionFragment {

    public TeacherSelectionGroupFragment() { }

    @Override
    protected Group getGroup() {
        // This is the shared instance, not a copy, because the activity recognises it by identity;
        // the name set here is seen everywhere it is used.
        Group group = RecipientSelectionActivity.TEACHER_GROUP;
        group.setName(getString(R.string.Teachers));
        return group;
    }

    @Override
    protected List<? extends Person> getPeople() {
        // When there is no "TEACHER" entry the tab shows only its header, over an empty grid.
        List<ConversationParty> teachers = ConversationPartyBusiness.getInstance().getConversationPartyPerType().get("TEACHER");
        return teachers != null ? teachers : new ArrayList<ConversationParty>();
    }

    @Override
    protected Observable getObservable() {
        return ConversationPartyBusiness.getInstance();
    }
}
