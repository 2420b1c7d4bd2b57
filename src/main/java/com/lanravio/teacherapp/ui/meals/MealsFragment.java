/*
 * Reuses the common menus screen and only changes how a dropped session is handled: the network
 * error's message is shown, then the teacher is logged out.
 */
package com.lanravio.teacherapp.ui.meals;

import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;

/**
 * The kindergarten's menus for the teacher app.
 */
public class MealsFragment extends com.lanravio.common.ui.meals.MealsFragment {

    @Override
    public void deleteSessions(LanraVioNetworkException e) {
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
