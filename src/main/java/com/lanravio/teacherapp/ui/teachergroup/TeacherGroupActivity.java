/*
 * Builds its layout in code: a multiple-choice ListView of groups above a save button. A load task
 * fetches the groups, and showGroups fills the list and checks those already in the current
 * teacher's group ids. saveGroups turns the checked positions into ids and starts a patch task.
 * Each task sits in getPendingTasks until its onPostExecute runs. When the patch succeeds, the
 * returned teacher replaces the current one and the screen closes.
 */
package com.lanravio.teacherapp.ui.teachergroup;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanravio.common.business.GroupBusiness;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.utils.ArrayUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.base.LanraVioActivityTeacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the current teacher choose the groups they work with; saving sends the chosen group ids
 * to the server and keeps the teacher it returns.
 */
public class TeacherGroupActivity extends LanraVioActivityTeacher {
    private ListView groupList;
    private Button saveButton;
    /**
     * Kept in list order, so list position i is groups.get(i) both when rows are checked and when
     * the checks are read back for saving.
     */
    private final List<Group> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_groups);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        groupList = new ListView(this);
        groupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Height 0 with weight 1 lets the list fill whatever space the button leaves.
        layout.addView(groupList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(v -> saveGroups());
        layout.addView(saveButton);
        setContentView(layout);

        // Registered as pending; its onPostExecute removes it again.
        LoadGroupsTask task = new LoadGroupsTask();
        getPendingTasks().add(task);
        task.execute();
    }

    private void showGroups(List<Group> loaded) {
        groups.clear();
        groups.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (Group group : groups) {
            names.add(group.getName());
        }
        groupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        for (int i = 0; i < groups.size(); i++) {
            // A row starts checked only when a current teacher exists, has a group list, and that
            // list holds this group's id.
            groupList.setItemChecked(i, teacher != null && teacher.getGroups() != null
                    && teacher.getGroups().contains(groups.get(i).getId()));
        }
    }

    private void saveGroups() {
        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        // With no current teacher there is nobody to save for, so the screen just closes.
        if (teacher == null) {
            finish();
            return;
        }
        List<Long> groupIds = new ArrayList<>();
        SparseBooleanArray checked = groupList.getCheckedItemPositions();
        for (int i = 0; i < groups.size(); i++) {
            // Only positions below groups.size() are read, so an empty list sends an empty id
            // array.
            if (checked.get(i)) {
                groupIds.add(groups.get(i).getId());
            }
        }
        // The button stays disabled until the patch task returns, so repeated taps cannot start
        // overlapping saves.
        saveButton.setEnabled(false);
        SaveGroupsTask task = new SaveGroupsTask(teacher.getId(), ArrayUtils.longCollectionToArray(groupIds));
        getPendingTasks().add(task);
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadGroupsTask extends GroupBusiness.LoadGroupsTask {
        @Override
        protected void onPostExecute(List<Group> loaded) {
            super.onPostExecute(loaded);
            getPendingTasks().remove(this);
            // A null result leaves the list empty. Network errors are passed to deleteSessions
            // through handleError.
            if (loaded != null) {
                showGroups(loaded);
            }
        }

        @Override
        public void handleError(com.lanravio.common.network.LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class SaveGroupsTask extends TeacherBusiness.PatchTeacherGroupsTask {
        SaveGroupsTask(long teacherId, long[] groupIds) {
            super(teacherId, groupIds);
        }

        @Override
        protected void onPostExecute(Teacher teacher) {
            super.onPostExecute(teacher);
            getPendingTasks().remove(this);
            // The button is re-enabled whatever the outcome; a successful save closes the screen
            // anyway.
            saveButton.setEnabled(true);
            // Only a result that passes checkNetworkException, given the task's exception field,
            // replaces the current teacher.
            if (!checkNetworkException(teacher, exception)) {
                TeacherBusiness.getInstance().setCurrentTeacher(teacher);
                Toast.makeText(TeacherGroupActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
