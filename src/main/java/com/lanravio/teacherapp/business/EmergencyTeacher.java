package com.lanravio.teacherapp.business;

import android.content.Context;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.EmergencyBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.teacherapp.TeacherApp;

/**
 * The teacher app's emergency messages: one instance for all screens, shown on the screen that
 * asked last; a network error logs the teacher out.
 */
public class EmergencyTeacher extends EmergencyBusiness {

    private static EmergencyTeacher instance;

    private EmergencyTeacher(Context context) {
        super(context);
    }

    /**
     * synchronized so two first calls cannot build two instances. Later calls switch the context,
     * so messages appear on the screen that asked last.
     */
    public static synchronized EmergencyTeacher getInstance(Context context) {
        if (instance == null) {
            instance = new EmergencyTeacher(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    @Override
    protected void deleteSessions(LanraVioNetworkException e) {
        // The Application context is used so the toast still shows if the asking screen has gone
        // away.
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        // A fresh LogoutSession on the Application context, independent of the current screen.
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
