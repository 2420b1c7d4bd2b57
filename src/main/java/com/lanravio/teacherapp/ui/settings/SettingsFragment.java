/*
 * Teacher variant of the settings screen. It inflates its own layout, binds the inherited view
 * fields, and wires group selection and logout alongside the shared setup. Resources load when the
 * view is created, and kindergarten details load on refreshData; each task is put in pendingTasks,
 * and the two task classes defined here remove themselves in onPostExecute. Logout unsubscribes
 * from push, clears the stored logged-in flag and ends the server session, then clears the current
 * teacher and restarts the process into MainActivity. Session errors show a toast and log out
 * through LogoutSession, and a language switch also restarts the app.
 */
package com.lanravio.teacherapp.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.session.DeleteSession;
import com.lanravio.common.pojo.Kindergarten;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.teachergroup.TeacherGroupActivity;
import com.services.PushServices;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

public class SettingsFragment extends com.lanravio.common.ui.settings.SettingsFragment {
    Button groupSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is not used; this screen inflates its own layout
        // below.
        super.onCreateView(inflater, container, savedInstanceState);

        sharedPreferences = TeacherApp.getApp().getTeacherSharedPreferences();
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        // These inherited fields are assigned before the inherited onCreateView(View) overload is
        // called with root, so they are already set when it runs.
        ivKindergartenPicture = root.findViewById(R.id.kindergartenPicture);
        tvName = root.findViewById(R.id.kindergartenName);
        tvAddress = root.findViewById(R.id.kindergartenAddress);
        tvPhone = root.findViewById(R.id.kindergartenPhoneNumber);
        tvManagerEmail = root.findViewById(R.id.managerEmail);
        tvVersionNumber = root.findViewById(R.id.versionNumber);

        spLanguages = root.findViewById(R.id.language);

        logoutProgress = root.findViewById(R.id.logoutProgress);

        swNotifications = root.findViewById(R.id.notifications);

        btnLogout = root.findViewById(R.id.logout);

        View base = onCreateView(root);


        // The group button and resources view are looked up in the view that overload returns,
        // which becomes this fragment's view.
        groupSelection = base.findViewById(R.id.groupSelectionButton);
        resources = base.findViewById(R.id.resources);
        groupSelection.setOnClickListener(view->{startActivity(new Intent(getActivity(), TeacherGroupActivity.class));});
        btnLogout.setOnClickListener(view -> {
            LogoutAsyncTask logoutTask = new LogoutAsyncTask();
            logoutTask.execute();
            // The task is added to pendingTasks after execute, and LogoutAsyncTask removes itself
            // when it finishes.
            pendingTasks.add(logoutTask);
        });

        LoadResources loadResources = new LoadResources();
        pendingTasks.add(loadResources);
        loadResources.execute();

        return base;
    }

    @Override
    protected void deleteSessions(LanraVioNetworkException error) {
        // The toast uses the application context rather than the fragment's, then the session is
        // ended through LogoutSession.
        Toast.makeText(LanraVioApp.getApp(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }

    @Override
    public void switchToLanguage(String language) {
        super.switchToLanguage(language);
        // The app must restart so the new language takes effect; the argument makes MainActivity
        // reopen Settings.
        restartApp("string");
    }

    @Override
    protected void clearCurrentUser(){
        // Clears the in-memory teacher and sets the stored logged-in flag to false, the same flag
        // doNetworkTask already set during logout.
        TeacherBusiness.getInstance().setCurrentTeacher(null);
        sharedPreferences.edit().putBoolean("isLogined_com.lanravio.teacherapp", false).apply();
    }

    @Override
    protected void restartApp(String string) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Logout passes null, so MainActivity starts without the change_lang extra; a language
        // switch passes a value and gets the extra.
        if (string != null) {
            intent.putExtra("change_lang", string);
        }
        // With no context, as when the fragment is detached, no restart happens.
        if (getContext() != null) {
            ProcessPhoenix.triggerRebirth(getContext(), intent);
        }
    }


    @Override
    public void refreshData(){
        LoadKindergartenDataAsyncTask task = new LoadKindergartenDataAsyncTask();
        pendingTasks.add(task);
        task.execute();

    }

    @Override
    protected int getVersionCode() {
        return 828;
    }

    private class LoadKindergartenDataAsyncTask extends KindergartenBusiness.LoadKindergartenDataTask {

        @Override
        protected List<Kindergarten> doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(List<Kindergarten> kindergartens) {
            super.onPostExecute(kindergartens);

            // A false result from checkNetworkException means the list can be used; only its first
            // kindergarten is shown, so the list is read at index 0 here.
            if (!checkNetworkException(kindergartens, exception)) {
                updateKindergartenInformation(kindergartens.get(0));
            } else {
                // A failure without a server answer (no exception) or an unknown host shows a
                // "failed to load" message; any other cause is shown as raw text.
                if (exception == null || exception.getCause() == null
                        || UnknownHostException.class.equals(exception.getCause().getClass())) {
                    Toast.makeText(
                            getContext(),
                            getString(R.string.failed_to_load_message, getString(R.string.nap_list)),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // String concatenation shows the cause through its toString, which gives its
                    // class name and message.
                    Toast.makeText(getContext(), "" + exception.getCause(), Toast.LENGTH_SHORT).show();
                }
            }

            // The task leaves pendingTasks whether loading succeeded or failed.
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException error) {
            deleteSessions(error);
        }
    }


    private class LogoutAsyncTask extends NetworkAsyncTaskTeacher<Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Success needs both an attached activity and no exception; the user is then cleared
            // and the process restarts without a change_lang extra.
            if (getActivity() != null && exception == null) {
                clearCurrentUser();
                restartApp(null);
            } else {
                // On failure with an attached activity, the message is shown and the logout button
                // restored; with no activity, nothing in the UI changes.
                if (getActivity() != null && exception != null) {
                    Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    logoutProgress.setVisibility(View.GONE);
                    btnLogout.setVisibility(View.VISIBLE);
                }
            }
            pendingTasks.remove(this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The button is hidden while the logout runs and is shown again in onPostExecute if the
            // logout fails.
            logoutProgress.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            // Push is unsubscribed and the logged-in flag set to false before
            // DeleteSession.logout, so both are done before the server logout is tried.
            PushServices.unsubscribe();
            TeacherApp.getApp().getTeacherSharedPreferences().edit().putBoolean("isLogined_com.lanravio.teacherapp", false).apply();
            DeleteSession.logout();
            return null;
        }
    }
}
