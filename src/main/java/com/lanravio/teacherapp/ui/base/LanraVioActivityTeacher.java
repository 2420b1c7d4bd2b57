/*
 * Base activity for teacher screens. On creation it installs the teacher emergency handler as
 * emergencyBusiness. When deleteSessions is called with a network error, it shows the error text
 * in a long toast and logs the session out through LogoutSession.
 */
package com.lanravio.teacherapp.ui.base;

import android.os.Bundle;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.LanraVioActivity;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.EmergencyTeacher;
import com.lanravio.teacherapp.business.LogoutSession;

public abstract class LanraVioActivityTeacher extends LanraVioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.emergencyBusiness = EmergencyTeacher.getInstance(LanraVioActivityTeacher.this);
    }

    @Override
    public void deleteSessions(LanraVioNetworkException ex) {
        Toast.makeText(LanraVioApp.getApp(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
