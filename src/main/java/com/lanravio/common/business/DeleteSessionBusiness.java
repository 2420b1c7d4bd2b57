/*
 * Logs the user out by calling DeleteSession.logout in the background, then on the main thread
 * either has the subclass clear the stored user and restart the app or shows the error in a toast.
 * Subclasses supply the clearing, restarting and session-deletion steps.
 */
package com.lanravio.common.business;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.session.DeleteSession;

public abstract class DeleteSessionBusiness {

    protected Context context;
    protected static final String CHANGE_LANGUAGE_TAG = "change_lang";

    public DeleteSessionBusiness(Context context) {
        this.context = context;
    }

    public void logout() {
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void restartApp(String tag);

    protected abstract void clearCurrentUser();

    protected abstract void deleteSessions(LanraVioNetworkException e);

    private class LogoutTask extends NetworkAsyncTask<Void> {
        @Override
        protected Void doNetworkTask() throws Exception {
            DeleteSession.logout();
            return null;
        }

        @Override
        public void handleError(LanraVioNetworkException e) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A successful logout, or a 401 (the server no longer knows the session), clears the
            // user; on other failures the session stays and a toast shows the error.
            if (context != null && (exception == null || exception.getStatusCode() == 401)) {
                clearCurrentUser();
                restartApp(null);
            } else if (context != null) {
                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
