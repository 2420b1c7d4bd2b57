/*
 * Shows a daily report screen with one tab per report category and a three-column grid of
 * children, grouped into one section per group. Category settings come from the
 * DailyReportBusiness cache or are loaded in the background, then populateTabs builds the tabs;
 * each tab change records activeTab and rebuilds the grid in updateSections. Tapping a child, a
 * group header or the Select/Done label changes the shared selection in ChildBusiness and the mode
 * field (1 normal, 2 multi-selection), and displayDialog then opens the category's editor for the
 * chosen children. While started, the fragment observes TeacherBusiness and ChildBusiness and
 * redraws the grid on any change.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.daily.ResourceFaceTab;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.DRSettings;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Kindergarten;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.pojo.TeacherChild;
import com.lanravio.common.pojo.TeacherGroup;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.pojo.curriculum.DailyTeacher;
import com.lanravio.common.ui.ChildTouchListener;
import com.lanravio.common.ui.DRSectionedGridRecyclerViewAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.base.TeacherMainActivityFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.MealDialogFragment;
import com.lanravio.teacherapp.util.DailyReportUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.annotation.Nullable;

public class DailyReportFragment extends TeacherMainActivityFragment implements ChildTouchListener.OnChildButtonTouchListener, Observer, DRSectionedGridRecyclerViewAdapter.OnSectionViewClickListener {

    /**
     * Bundle key under which each tab's arguments store the tab's category name.
     */
    private static final String CATEGORY = "Type";
    /**
     * Argument key for the group to show; when no arguments are given, groupId becomes -1 and
     * every group of the current teacher is shown.
     */
    public static final String GROUP_ID = "groupId";

    /**
     * -1 means all of the current teacher's groups; any other value limits the grid to that single
     * group.
     */
    private long groupId;
    private RecyclerView recyclerView;
    private DRChildrenAdapter childrenAdapter;
    /**
     * Tabs are tagged with category names; tab content goes into R.id.realtabcontent, while the
     * children grid lives outside it.
     */
    FragmentTabHost sResourceTabHost;
    // 1 = normal mode, 2 = multi-selection mode
    private int mode = 1;
    /**
     * Tag of the selected tab, equal to a category name; it chooses the dialog in displayDialog
     * and whether updateSections adds the educators section. It stays null until populateTabs
     * runs.
     */
    private String activeTab = null;

    /**
     * Sets up the tab host and the grid, then builds tabs from cached settings or starts loading
     * them. The grid gets its sectioned adapter only later, in updateSections.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_report, container, false);

        if (getArguments() != null) {
            groupId = getArguments().getLong(GROUP_ID);
        } else {
            groupId = -1;
        }

        sResourceTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        sResourceTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        recyclerView = (RecyclerView) view.findViewById(R.id.childrenList);
        recyclerView.setHasFixedSize(true);
        // Three children per row; section headers are laid out by
        // DRSectionedGridRecyclerViewAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        childrenAdapter = new DRChildrenAdapter(getActivity());
        // Routes taps on child buttons to onChildButtonTapped.
        recyclerView.addOnItemTouchListener(new ChildTouchListener(this));

        // Without cached settings the tabs are built when LoadDRSettings finishes, not here.
        if (DailyReportBusiness.getInstance().getSettings() == null) {
            Kindergarten kindergarten = KindergartenBusiness.getInstance().getKindergarten();
            // With no kindergarten, no settings can be requested, so the view is returned with no
            // tabs.
            if (kindergarten == null) {
                return view;
            }
            Long kgId = kindergarten.getId();
            LoadDRSettings loadDRSettings = new LoadDRSettings(kgId);
            // The task is kept in pendingTasks until its onPostExecute removes it.
            pendingTasks.add(loadDRSettings);
            loadDRSettings.execute();
        } else {
            populateTabs(DailyReportBusiness.getInstance().getSettings());

        }
        DailyReportBusiness.getInstance();
        ChildBusiness.getInstance();

        return view;
    }

    /**
     * Observing starts here and stops in onStop, so update is only called while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        TeacherBusiness.getInstance().addObserver(this);
        ChildBusiness.getInstance().addObserver(this);

    }
    @Override
    public void onStop() {
        super.onStop();
        TeacherBusiness.getInstance().deleteObserver(this);
        ChildBusiness.getInstance().deleteObserver(this);
    }

    /**
     * Any change in either business redraws the children items; the sections themselves are not
     * rebuilt here.
     */
    @Override
    public void update(Observable o, Object arg) {
        childrenAdapter.notifyDataSetChanged();
    }


    /**
     * Expects at least two ids, the normal image first and the white image second; fewer values
     * throw ArrayIndexOutOfBoundsException.
     */
    private ResourceFaceTab createTabViewDrawable(Integer... resId) {
        ResourceFaceTab drViewDrawable = new ResourceFaceTab(getActivity());
        drViewDrawable.setResourceImage(resId[0],resId[1]);

        return drViewDrawable;
    }
    /**
     * Rebuilds the whole grid: each enabled group becomes a section whose start index (offset)
     * points into one flat children list. Example: groups A with 4 children and B with 3 give
     * sections at offsets 0 and 4 and a list of 7 children.
     */
    public void updateSections() {
        List sections;
        if (groupId == -1) {
             // Passes false as the second argument when loading the current teacher's groups.
             sections = GroupBusiness.getInstance().getTeacherGroups(TeacherBusiness.getInstance().getCurrentTeacher(), false);
        } else {
            // Wrapped in an ArrayList so the educators section can still be appended below.
            sections = new ArrayList<>(Collections.singletonList(GroupBusiness.getInstance().getGroup(groupId)));
        }

        // Only the activities tab gets an extra "educators" section, built as a TeacherGroup with
        // daily report enabled.
        if ("activities".equals(activeTab))
        {

            TeacherGroup temp = new TeacherGroup();
            temp.setDailyReportEnabled(true);
            temp.setName(getString(R.string.educators));
            sections.add(temp);
        }
        int offset = 0;
        List<DRSectionedGridRecyclerViewAdapter.Section> drSections = new ArrayList<>();
        List<Child> children = new ArrayList<>();
        for (Group group : (List<Group>) sections) {
            // Groups with daily report disabled contribute neither a section nor children, and
            // they do not move the offset.
            if(group.isDailyReportEnabled()) {
                List<Child> groupChildren;
                drSections.add(new DRSectionedGridRecyclerViewAdapter.Section(offset, new String[]{group.getName()}, group));
                // The educators section holds a single TeacherChild made from the current
                // teacher's id, name and picture.
                if(group instanceof TeacherGroup) { //in case of activities
                    Child teacher = new TeacherChild();
                    Teacher t = TeacherBusiness.getInstance().getCurrentTeacher();
                    teacher.setId(t.getId());
                    teacher.setNickname(t.getName());
                    teacher.setProfilePictureUrl(t.getProfilePictureUrl());
                    groupChildren = Collections.singletonList(teacher);
                }else {
                    // Children of this group, fetched with the current teacher's groups as the
                    // second argument.
                    groupChildren = ChildBusiness.getInstance().getChildren(group.getId(), TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
                }
                offset += groupChildren.size();
                children.addAll(groupChildren);
            }
        }
        // A new adapter starts with the Select label, so the mode is reset to normal to match it.
        enterNormalMode();
        DRSectionedGridRecyclerViewAdapter mSectionedAdapter = new DRSectionedGridRecyclerViewAdapter(getActivity(), R.layout.item_group_section, new int[]{R.id.groupName}, new int[]{R.id.selectMode}, recyclerView, childrenAdapter, this);
        mSectionedAdapter.setSelectionView(new int[]{R.string.Select});
        mSectionedAdapter.setSections(drSections);
        recyclerView.setAdapter(mSectionedAdapter);
        recyclerView.addOnItemTouchListener(new ChildTouchListener(this));
        // Children are handed over after the adapter is attached, so the grid draws the new list
        // under the new sections.
        childrenAdapter.setChildren(children);


    }

    /**
     * Restores the title for the active tab each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextViewCustom titleTv = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(DailyReportUtils.getTitleResId(activeTab));
    }

    /**
     * Reloads children and groups as two independent tasks; only the children task rebuilds the
     * grid when it finishes.
     */
    @Override
    public void refreshData() {
        RefreshChildren refreshChildren = new RefreshChildren();
        pendingTasks.add(refreshChildren);
        refreshChildren.execute();

        RefreshGroups refreshGroups = new RefreshGroups();
        pendingTasks.add(refreshGroups);
        refreshGroups.execute();
    }

    /**
     * Settings task bound to this fragment; when no network exception is reported, it builds the
     * tabs from the result.
     */
    private class LoadDRSettings extends com.lanravio.common.business.DailyReportBusiness.LoadDRSettingsTask {
        public LoadDRSettings(Long kgId) {
            super(kgId);

        }
        @Override
        protected void onPostExecute(DRSettings drSettings) {
            if (!checkNetworkException(drSettings, exception)) {
                super.onPostExecute(drSettings);
                DailyReportFragment.this.populateTabs(drSettings);
            }
            // Removed from pendingTasks whether or not the load failed.
            pendingTasks.remove(this);
        }

        /**
         * Network errors are passed to deleteSessions.
         */
        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    /**
     * Adds one tab per category in settings order, using the category name both as the tab tag and
     * as the CATEGORY argument.
     */
    private void populateTabs(DRSettings drSettings) {
        // Configure tabs
        for (int i = 0; i < drSettings.getCategoryResList().size(); i++) {

            // Names not matched below keep 0 for both images.
            Integer bgDrawableId= 0, whiteDrawableId = 0;
            switch (drSettings.getCategoryResList().get(i).getName()) {
                case "bathroom":
                    bgDrawableId = R.raw.dr_wc_bg;
                    whiteDrawableId = R.raw.dr_wc_white;
                    break;
                case "meals":
                    bgDrawableId = R.raw.dr_meals_bg;
                    whiteDrawableId = R.raw.dr_meals_white;
                    break;
                case "medication":
                    bgDrawableId = R.raw.dr_medication_bg;
                    whiteDrawableId = R.raw.dr_medication_white;
                    break;
                case "naps":
                    bgDrawableId = R.raw.dr_sleep_bg;
                    whiteDrawableId = R.raw.dr_sleep_white;
                    break;
                case "mood":
                    bgDrawableId = R.raw.dr_mood_happy_bg;
                    whiteDrawableId = R.raw.dr_mood_happy_white;
                    break;
                case "notes":
                    bgDrawableId = R.raw.dr_notes_bg;
                    whiteDrawableId = R.raw.dr_notes_white;
                    break;
                case "activities":
                    bgDrawableId = R.raw.education_learning;
                    whiteDrawableId = R.raw.education_learning_white;
                    break;
            }

            TabHost.TabSpec tabSpec = sResourceTabHost.newTabSpec(drSettings.getCategoryResList().get(i).getName())
                    .setIndicator(createTabViewDrawable(bgDrawableId, whiteDrawableId));

            Bundle b = new Bundle();

            // generate category string which equals to the each item name
            b.putString(CATEGORY, drSettings.getCategoryResList().get(i).getName());


            // Every tab uses the empty DummySectionFragment; the tab only selects a category,
            // while the grid sits outside the tab content.
            sResourceTabHost.addTab(tabSpec, DummySectionFragment.class, b);
        }
        // The listener is set after all tabs are added, so adding the tabs does not trigger it;
        // later tab switches update the title and rebuild the grid.
        sResourceTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                activeTab = tabId;

                // Update title
                if (getActivity()!=null) {
                    TextViewCustom titleTv = (TextViewCustom) getActivity()
                            .findViewById(R.id.titleTv);
                    if (titleTv != null) {
                        titleTv.setText(DailyReportUtils.getTitleResId(tabId));
                    }
                }

                updateSections();
            }
        });

        // Records the tab the host currently selects, since the listener did not see the initial
        // selection.
        activeTab = sResourceTabHost.getCurrentTabTag();
    }

    /**
     * In normal mode a tap adds the child to the selected set and opens the category editor
     * straight away. In selection mode it toggles the child, or opens the editor for the educator
     * alone.
     */
    @Override
    public void onChildButtonTapped(View childButton) {
        // Taps on anything not tagged with a Child are ignored.
        if (childButton == null || !(childButton.getTag() instanceof Child)) {
            return;
        }

        Set<Child> childrenSelected = ChildBusiness.getInstance().getSelectedChildren();
        // Any view tagged with a Child is assumed to be a DRChildButton.
        DRChildButton drChildButton = (DRChildButton) childButton;
        List<Object> childAry = new ArrayList<>();
        switch (getMode()) {
            case 1:
                childrenSelected.add((Child) childButton.getTag());
                Bundle args = new Bundle();
                for (Child child: childrenSelected){
                    // Educators are sent as DailyTeacher and children as DailyChildren in the same
                    // "children" list.
                    if(child instanceof TeacherChild){
                        childAry.add(new DailyTeacher(child.getId(), child.getName(), child.getNickname()));
                    }
                    else {
                        childAry.add(new DailyChildren(child.getId(), child.getName(), child.getNickname()));
                    }
                }
                // "child" carries the Child set and "children" the serializable list; for
                // activities, displayDialog forwards only "children".
                args.putSerializable("child", (Serializable)childrenSelected);
                args.putSerializable("children", (Serializable)childAry);
                displayDialog(activeTab,args);
                break;

            case 2:
                // If mode is move, we handle like a checkbox
                Child pickedChild = drChildButton.getChild();
                TeacherChild teacherChild = null;
                // An educator cannot share a post with children, so it opens only when no child is
                // selected. Its "child" entry is then an empty set.
                if(pickedChild instanceof TeacherChild) {
                    if (childrenSelected.isEmpty()) {
                        teacherChild = (TeacherChild) pickedChild;
                        Bundle args_teacher = new Bundle();
                        DailyTeacher teacher = new DailyTeacher(teacherChild.getId(), teacherChild.getName(), teacherChild.getNickname());
                        childAry.add(teacher);
                        args_teacher.putSerializable("child", (Serializable) childrenSelected);
                        args_teacher.putSerializable("children", (Serializable) childAry);
                        displayDialog(activeTab, args_teacher);
                    } else {
                        Toast.makeText(getContext(), R.string.oops_cannot_select_child_groups_and_educator_in_the_same_post, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Toggles selection from the child's current state; removing the last selected
                    // child returns to normal mode and the Select label.
                    ChildBusiness.getInstance().selectChild(pickedChild.getId(), !pickedChild.isSelected());
                    if (ChildBusiness.getInstance().getSelectedChildren().size() == 0) {
                        enterNormalMode();
                        switchSelectionView();
                    }
                }

                break;
        }

        // Clears the pressed state after the tap is handled.
        drChildButton.setTouched(false);
    }

    /**
     * Sets the header label to Select in normal mode and Done in selection mode. It does nothing
     * before updateSections has attached an adapter.
     */
    private void switchSelectionView() {
        Log.d(DailyReportFragment.class.getName(), "switchSelectionView from mode = " + getMode());

        DRSectionedGridRecyclerViewAdapter mSectionedAdapter = (DRSectionedGridRecyclerViewAdapter) recyclerView.getAdapter();
        if (mSectionedAdapter != null) {
            if (getMode() == 1) {
                mSectionedAdapter.setSelectionView(new int[]{R.string.Select});
            } else if (getMode() == 2) {
                mSectionedAdapter.setSelectionView(new int[]{R.string.Done});
            }
        }
    }

    @Override
    public void onChildButtonLongPress(View childButton) { }

    /**
     * In normal mode the header label starts selection mode. In selection mode it acts as Done: it
     * opens the editor for the selected children if any, then clears the selection and returns to
     * normal mode.
     */
    @Override
    public void onSelectionViewClick(View selectionTextView) {
        if (selectionTextView.getId() == R.id.selectMode) {
            // Only DailyChildren are built here because educators are never added to the
            // selection.
            List<DailyChildren> childAry = new ArrayList<>();
            switch (getMode()) {
                default:
                    enterMoveMode();
                    break;

                case 2:
                    Set<Child> childrenSelected = ChildBusiness.getInstance().getSelectedChildren();
                    if(!childrenSelected.isEmpty()) {
                        for(Child c: childrenSelected){
                            DailyChildren dailyChildren = new DailyChildren(c.getId(), c.getName(), c.getNickname());
                            childAry.add(dailyChildren);
                        }
                        Bundle args = new Bundle();
                        args.putSerializable("child", (Serializable)childrenSelected);
                        args.putSerializable("children", (Serializable)childAry);
                        displayDialog(activeTab,args);

                    }
                    ChildBusiness.getInstance().unselectAllChildren();
                    enterNormalMode();
                    break;
            }

            // Runs after either branch so the label matches the new mode.
            switchSelectionView();
        }
    }

    /**
     * Tapping a group name in normal mode selects the whole group and starts selection mode. In
     * selection mode the tap toggles the group in or out of the selection.
     */
    @Override
    public void onTextViewClick(View textView) {
        if (textView.getId() == R.id.groupName) {
            // This local groupId, read from the header's Group tag, shadows the field of the same
            // name.
            long groupId = ((Group)textView.getTag()).getId();
            List<Long> groupsSelected = ChildBusiness.getInstance().getSelectedGroups();

            switch (getMode()) {
                case 1:
                    ChildBusiness.getInstance().selectAllChildren(groupId);
                    enterMoveMode();
                    switchSelectionView();
                    break;
                case 2:
                    if (groupsSelected.contains(groupId)) {
                        ChildBusiness.getInstance().unselectAllChildern(groupId);
                        // Unselecting the last selected group leaves nothing chosen, so the screen
                        // goes back to normal mode.
                        if (ChildBusiness.getInstance().getSelectedChildren().size() == 0) {
                            enterNormalMode();
                            switchSelectionView();
                        }
                    } else {
                        ChildBusiness.getInstance().selectAllChildren(groupId);
                    }
                    break;
            }
        }
    }

    /**
     * Children reload; on success it rebuilds the sections so new or removed children appear, and
     * it always removes itself from pendingTasks.
     */
    private class RefreshChildren extends ChildBusiness.LoadChildrenTask {

        @Override
        protected List<Child> doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(List<Child> children) {
            if (!checkNetworkException(children, exception)) {
                super.onPostExecute(children);

                DailyReportFragment.this.updateSections();
            }
            pendingTasks.remove(this);
        }

    }

    /**
     * Groups reload; it does not rebuild the grid itself, and it removes itself from pendingTasks
     * when finished.
     */
    private class RefreshGroups extends com.lanravio.common.business.GroupBusiness.LoadGroupsTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Group> o) {
            super.onPostExecute(o);

            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    /**
     * Maps a category name to its editor dialog, shown with the category as fragment tag.
     * Activities instead start LearningActivity with only the "children" list. Unknown names fall
     * back to DRActivitiesDialogFragment tagged "activities". category must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public void displayDialog(String category, Bundle child) {
        Log.d("myTag", "DailyReportFragment - displayDialog category=" + category);

        switch (category) {
            case "bathroom":
                DRBathDialogFragment bathDialog = new DRBathDialogFragment();
                bathDialog.setArguments(child);
                bathDialog.show(getFragmentManager(), category);
                break;
            case "meals":
                MealDialogFragment mealDialog = new MealDialogFragment();
                mealDialog.setArguments(child);
                mealDialog.show(getFragmentManager(), category);
                break;
            case "medication":
                DRMedicationDialogFragment medicationDialog = new DRMedicationDialogFragment();
                medicationDialog.setArguments(child);
                medicationDialog.show(getFragmentManager(), category);
                break;
            case "naps":
                DRNapsDialogFragment napsDialog = new DRNapsDialogFragment();
                napsDialog.setArguments(child);
                napsDialog.show(getFragmentManager(), category);
                break;
            case "mood":
                DRMoodsDialogFragment moodDialog = new DRMoodsDialogFragment();
                moodDialog.setArguments(child);
                moodDialog.show(getFragmentManager(), category);
                break;
            case "notes":
                DRNotesDialogFragment notesDialog = new DRNotesDialogFragment();
                notesDialog.setArguments(child);
                notesDialog.show(getFragmentManager(), category);
                break;
            case "activities":
                Log.d("myTag", "DailyReportFragment start LearningActivity ");

                Intent intent = new Intent(getContext(), LearningActivity.class);
                intent.putExtra("children", (Serializable)child.get("children"));
                startActivity(intent);
                break;
            default:
                DRActivitiesDialogFragment activitiesDialog = new DRActivitiesDialogFragment();
                activitiesDialog.setArguments(child);
                activitiesDialog.show(getFragmentManager(), "activities");
                break;
        }
    }

    /**
     * Empty tab content fragment, needed because FragmentTabHost requires a fragment class per
     * tab.
     */
    public static class DummySectionFragment extends Fragment {
    }

    /**
     * Only stores the mode; callers call switchSelectionView themselves to update the header
     * label.
     */
    public void switchMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Mode 1: a tap on a child opens its editor at once.
     */
    public void enterNormalMode() {
        switchMode(1);
    }

    /**
     * Mode 2: taps on children and groups toggle the selection until Done is pressed.
     */
    public void enterMoveMode() {
        switchMode(2);
    }
}
