package com.lanravio.teacherapp.ui.peopleselection;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.ui.personselection.PersonSelectionActivity;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.EmergencyTeacher;
import com.lanravio.teacherapp.business.LogoutSession;

import java.util.ArrayList;
import java.util.List;

/**
 * People picker with one tab per group. The tab fragments pass taps on people and on group
 * headers here; Done hands the selection back through setResult and closes the screen.
 */
public abstract class PeopleGroupSelectionActivity extends PersonSelectionActivity {

    /**
     * Party ids of the teachers picked so far.
     */
    protected List<Long> selectedTeachers = new ArrayList<>();
    protected FragmentTabHost groupTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the tabs are built, so nothing created in initTabs finds the base class field
        // still unset.
        this.emergencyBusiness = EmergencyTeacher.getInstance(this);
        setContentView(R.layout.activity_people_group_selection);
        groupTabHost = (FragmentTabHost) findViewById(R.id.groupTabHost);
        // FragmentTabHost needs setup before any tab is added, which is why initTabs runs last.
        groupTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setText(R.string.Done);
        // The result has to be set before finish, or the caller gets the default canceled result.
        doneButton.setOnClickListener(v -> {
            setResult();
            finish();
        });
        initTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A tab label holding the group name.
     */
    protected View createTabView(String name) {
        TextView tv = new TextView(this);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels for the screen density; at a density of 2.0 this is 24 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    /**
     * Adds the group tabs.
     */
    protected abstract void initTabs();

    /**
     * A tap on a group header of a tab.
     */
    public abstract void onGroupClick(Group group);

    /**
     * Puts the selection into the activity result before Done closes the screen.
     */
    protected abstract void setResult();

    @Override
    public void deleteSessions(LanraVioNetworkException ex) {
        // The toast uses the application context, so it does not depend on this activity, which
        // the logout may close.
        Toast.makeText(LanraVioApp.getApp(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
