/*
 * Lets a teacher pick message recipients: children of their groups, reached through chosen carers,
 * and other teachers. Carer choices live in the ConversationBusiness map from child id to carer
 * ids. The code marks a child selected in ChildBusiness when its set becomes non-empty and
 * unselects it when the set is cleared. Teacher choices are kept both in selectedTeachers and as
 * flags in ConversationPartyBusiness. onCreate restores child flags and starts loading
 * conversation parties, and a successful load builds the group and teacher tabs. Clicks toggle
 * selection, a long click on a child opens the carer dialog, and setResult returns the selected
 * teacher ids.
 */
package com.lanravio.teacherapp.ui.peopleselection.recipientselection;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.business.ConversationPartyBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.common.pojo.ConversationParty;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.utils.ArrayUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.CarerBusiness;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.peopleselection.PeopleGroupSelectionActivity;
import com.lanravio.teacherapp.ui.peopleselection.TeacherSelectionGroupFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipientSelectionActivity extends PeopleGroupSelectionActivity implements
        CarerSelectionDialogFragment.SelectedCarersIdRecipient {

    private static final String CARER_SELECTION_DIALOG_TAG = "carerSelectionDialog";

    /**
     * onGroupClick compares against this field by identity, so only this exact instance triggers
     * the select-all-teachers behaviour, not another Group object.
     */
    public static final Group TEACHER_GROUP = new Group();

    @Override
    public void setSelectedCarersForChild(long childId, Set<Long> carerIds) {
        ConversationBusiness.getInstance().getSelectedCarersPerChild().put(childId, carerIds);
        // carerIds must not be null. The dialog passes an empty set when nothing is checked, which
        // stores that empty set and unselects the child.
        ChildBusiness.getInstance().selectChild(childId, !carerIds.isEmpty());
    }

    @Override
    public Set<Long> getSelectedCarersForChild(long childId) {
        return ConversationBusiness.getInstance().getSelectedCarersPerChild().get(childId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mark any previously selected recipients as selected again
        for (Map.Entry<Long, Set<Long>> childIdToCarerIds : ConversationBusiness.getInstance().getSelectedCarersPerChild().entrySet()) {
            if (childIdToCarerIds.getValue() != null && !childIdToCarerIds.getValue().isEmpty()) {
                ChildBusiness.getInstance().selectChild(childIdToCarerIds.getKey(), true);
            }
        }

        // The tabs are only built once this load succeeds, inside its onPostExecute.
        GetConversationPartiesAsyncTask task = new GetConversationPartiesAsyncTask(selectedTeachers);
        task.execute();
        setTitle(R.string.Add_recipients);
    }

    @Override
    public void onPersonClick(Person person) {
        if (person instanceof Child) {
            // A child with at least one chosen carer is deselected by nulling its entry. A child
            // with a null or empty set instead gets its default carers loaded, and is selected if
            // any exist.
            if (ConversationBusiness.getInstance().getSelectedCarersPerChild().get(person.getId()) != null &&
                    !ConversationBusiness.getInstance().getSelectedCarersPerChild().get(person.getId()).isEmpty()) {
                ConversationBusiness.getInstance().getSelectedCarersPerChild().put(person.getId(), null);
                ChildBusiness.getInstance().selectChild(person.getId(), false);
            } else {
                LoadCarersAndSelectDefaultRecipientsAsyncTask task = new LoadCarersAndSelectDefaultRecipientsAsyncTask(person.getId());
                getPendingTasks().add(task);
                task.execute();
            }
        }
        if (person instanceof ConversationParty) {
            // isSelected is read before select flips it, so the id list and the flag move
            // together. An unselected teacher is added to selectedTeachers and then marked
            // selected, and a selected one is removed and unmarked.
            if (person.isSelected()) {
                selectedTeachers.remove(((ConversationParty) person).getPartyId());
            } else {
                selectedTeachers.add(((ConversationParty) person).getPartyId());
            }
            ConversationPartyBusiness.getInstance().select((ConversationParty)person, !person.isSelected());
        }
    }

    @Override
    public void onPersonLongClick(Person person) {
        if (person instanceof Child) {
            CarerSelectionDialogFragment dialogFragment = new CarerSelectionDialogFragment();
            // The owner must be set before show, since the dialog calls it when the carers load
            // and again when it is dismissed.
            dialogFragment.setOwner(this);
            Bundle bundle = new Bundle();
            bundle.putLong(CarerSelectionDialogFragment.CHILD_ID, person.getId());
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), CARER_SELECTION_DIALOG_TAG);
        }
    }

    @Override
    public void onGroupClick(Group group) {
        if (TEACHER_GROUP == group) {
            boolean atLeastOneSelected = false;
            for (ConversationParty cp : ConversationPartyBusiness.getInstance().getConversationPartyPerType().get("TEACHER")){
                if(cp.isSelected()){
                    atLeastOneSelected = true;
                    break;
                }
            }
            // Example: with three teachers of whom one is selected, atLeastOneSelected is true,
            // selectedTeachers is emptied and selectAll(false) unselects all three. With none
            // selected, every teacher id is added and selectAll(true) marks them all.
            if(atLeastOneSelected){
                // at least one is selected -> unselect everyone
                selectedTeachers.clear();
            }else{
                // no one is selected -> select everyone who is not selected yet
                for (ConversationParty cp : ConversationPartyBusiness.getInstance().getConversationPartyPerType().get("TEACHER")){
                    if(!selectedTeachers.contains(cp.getPartyId())){
                        selectedTeachers.add(cp.getPartyId());
                    }
                }
            }
            ConversationPartyBusiness.getInstance().selectAll(!atLeastOneSelected);
            return;
        }

        // Children groups follow the same rule. If any child of the group is selected, every
        // child's carer entry is removed and the whole group is unselected. Otherwise each child
        // gets its own carer load, so children become selected one by one as their loads return.
        List<Child> children = ChildBusiness.getInstance().getChildren(group.getId(), TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
        boolean atLeastOneSelected = false;
        for (Child child : children) {
            if (child.isSelected()) {
                atLeastOneSelected = true;
                break;
            }
        }
        if (atLeastOneSelected) {
            for (Child child : children) {
                ConversationBusiness.getInstance().getSelectedCarersPerChild().remove(child.getId());
            }
            ChildBusiness.getInstance().selectChildrenFromGroup(group.getId(), false, false, TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
        } else {
            // none selected -> select default carer of each child
            for (Child child : children) {
                LoadCarersAndSelectDefaultRecipientsAsyncTask task = new LoadCarersAndSelectDefaultRecipientsAsyncTask(child.getId());
                getPendingTasks().add(task);
                task.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // if we don't do this, any selection persists
        ChildBusiness.getInstance().unselectAllChildren();
        ConversationPartyBusiness.getInstance().unselectAll();
    }

    @Override
    protected void setResult() {
        Intent data = new Intent();
        // Only teacher ids go into the result. Carer choices stay in the ConversationBusiness map,
        // which onDestroy does not clear.
        data.putExtra("selectedTeacherIds", ArrayUtils.longCollectionToArray(selectedTeachers));
        setResult(RESULT_OK, data);
    }

    @Override
    @Deprecated
    protected void initTabs() {
    }

    @Override
    public void deleteSessions(LanraVioNetworkException exception) {

    }

    private void initGroupTabs() {
        // Adds one tab per group of the current teacher, each showing a
        // CarerSelectionGroupFragment for that group id with ADD_TEACHERS set, followed by a
        // single tab listing all teachers.
        for (Group group : GroupBusiness.getInstance().getTeacherGroups(TeacherBusiness.getInstance().getCurrentTeacher(), true)) {
            TabHost.TabSpec tab = groupTabHost.newTabSpec("GroupSubtab " + group.getName())
                    .setIndicator(createTabView(group.getName()));

            Bundle groupBundle = new Bundle();
            groupBundle.putLong("groupId", group.getId());
            groupBundle.putBoolean("ADD_TEACHERS", true);
            groupTabHost.addTab(tab, CarerSelectionGroupFragment.class, groupBundle);
        }

        //We are adding all teachers
        TabHost.TabSpec tabAllTeacher = groupTabHost.newTabSpec("GroupSubtab teacher").setIndicator(createTabView(getString(R.string.Teachers)));
        groupTabHost.addTab(tabAllTeacher, TeacherSelectionGroupFragment.class, new Bundle());

    }

    private class GetConversationPartiesAsyncTask extends ConversationPartyBusiness.LoadConversationParties {

        public GetConversationPartiesAsyncTask(List<Long> selectedTeachers) {
            super(selectedTeachers);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            // The task is registered in the pending tasks before it runs, and onPostExecute
            // removes it first, whatever the outcome.
            getPendingTasks().add(this);
        }

        @Override
        protected List<ConversationParty> doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(List<ConversationParty> conversationParties) {
            getPendingTasks().remove(this);
            if (isFinishing() || isDestroyed()) {
                // activity is going away, nothing left to update
                return;
            }
            hideProgress();
            // The tabs are built only when checkNetworkException returns false for this result and
            // the stored exception.
            if (!checkNetworkException(conversationParties, exception)) {
                initGroupTabs();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

    class LoadCarersAndSelectDefaultRecipientsAsyncTask extends CarerBusiness.LoadCarers {

        public LoadCarersAndSelectDefaultRecipientsAsyncTask(long childId) {
            super(childId);
        }

        @Override
        protected void onPostExecute(List<ChildCarer> carers) {
            super.onPostExecute(carers);

            if (!checkNetworkException(carers, exception)) {

                // An existing set is kept and added to, so default carers join any carers already
                // chosen. A missing set is created and stored for this child.
                Set<Long> selectedCarersId = ConversationBusiness.getInstance().getSelectedCarersPerChild().get(childId);
                if (selectedCarersId == null) {
                    selectedCarersId = new HashSet<Long>();
                    ConversationBusiness.getInstance().getSelectedCarersPerChild().put(childId, selectedCarersId);
                }

                if (carers != null) {
                    for (ChildCarer carer : carers) {
                        if (carer.isDefaultConversationParty()) {
                            selectedCarersId.add(carer.getId());
                        }
                    }
                }

                // Example: carer A marked default and carer B not gives the set {A} and selects
                // the child. With no default carer, an empty set is stored and the child stays
                // unselected, so a later click on it loads the carers again.
                if (!selectedCarersId.isEmpty()) {
                    ChildBusiness.getInstance().selectChild(childId, true);
                }
            }
            // The task leaves the pending tasks even when the load failed.
            getPendingTasks().remove(this);
        }
    }
}
