package com.lanravio.teacherapp.business;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.DeleteSessionBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.ui.MainActivity;

/**
 * Logs the teacher out: deletes the session on the server, forgets the current teacher and
 * restarts the app on MainActivity, which then asks for a login.
 */
public class LogoutSession extends DeleteSessionBusiness {

    public LogoutSession(Context context) {
        super(context);
    }

    /**
     * Starts MainActivity in a fresh task; a tag (e.g. after a language change) is passed as the
     * "change_lang" extra.
     */
    @Override
    protected void restartApp(String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets this start from a non-Activity context. CLEAR_TASK drops the back stack,
        // so Back cannot return to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (tag != null) {
            intent.putExtra(CHANGE_LANGUAGE_TAG, tag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void clearCurrentUser() {
        // The current teacher is cleared first, then the logged-in flag.
        TeacherBusiness.getInstance().setCurrentTeacher(null);
        // The key string must match exactly wherever the flag is read.
        TeacherApp.getApp().getTeacherSharedPreferences().edit().putBoolean("isLogined_com.lanravio.teacherapp", false).apply();
    }

    @Override
    protected void deleteSessions(LanraVioNetworkException e) {
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        // After showing the server's message, this goes on to logout() regardless.
        logout();
    }
}
