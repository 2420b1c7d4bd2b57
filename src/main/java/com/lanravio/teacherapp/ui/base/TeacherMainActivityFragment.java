package com.lanravio.teacherapp.ui.base;

import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;

/**
 * The teacher app flavor specific custom MainActivityFragment
 */

public abstract class TeacherMainActivityFragment extends MainActivityFragment {

    //shows the error and logs the session out
    @Override
    protected void deleteSessions(LanraVioNetworkException ex) {
        // The application context keeps the toast valid after the fragment goes away during
        // logout.
        Toast.makeText(LanraVioApp.getApp(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
