/*
 * Runs a background request that invalidates the sessions named by invalidateKey, then acts on the
 * main thread: loadPerson when no network exception was stored, otherwise settings.logoutSession.
 * Subclasses must assign settings and invalidateKey before calling invalidateSessions, and they
 * supply deleteSessions, which the base task invokes for a 401 status.
 */
package com.lanravio.common.business.invalidate;

import android.os.AsyncTask;

import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.session.PatchSession;

public abstract class InvalidateSessionsBusiness<T> {

    protected InvalidateTaskSettings<T> settings;
    protected String invalidateKey;

    public void invalidateSessions() {
        // Each call builds a new task and runs it on the shared thread pool, so overlapping calls
        // run in parallel.
        new InvalidateTask(invalidateKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void deleteSessions(LanraVioNetworkException e);

    protected abstract void loadPerson();

    private class InvalidateTask extends NetworkAsyncTask<Void> {

        private String key;

        public InvalidateTask(String key) {
            this.key = key;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchSession.invalidateSessions(key);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The super call runs first, so on a 401 deleteSessions fires before logoutSession.
            super.onPostExecute(aVoid);
            // Only network exceptions fill exception, so other failures such as a lost host still
            // reach loadPerson.
            if (exception == null) {
                loadPerson();
            } else {
                settings.logoutSession();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException ex) {
            deleteSessions(ex);
        }
    }
}
