package com.lanravio.teacherapp.network;

import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;

/**
 * AsyncTask
 *
 * @param <T> type of parameter returned of onPostExecute method as result of command execution
 */
public abstract class NetworkAsyncTaskTeacher<T> extends NetworkAsyncTask<T> {

    /**
     * Any network error in a teacher task shows its message as a long toast and then ends the
     * session, so every failure logs the teacher out.
     */
    @Override
    public void handleError(LanraVioNetworkException exception) {
        Toast.makeText(LanraVioApp.getApp(), exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
