package com.lanravio.common.ui;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.lanravio.common.network.LanraVioNetworkException;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for the pages shown in the main activity's content frame. A page reloads its data each
 * time it is resumed, and its unfinished tasks are cancelled when it is destroyed.
 */
public abstract class MainActivityFragment extends Fragment implements Refreshable {

    /**
     * Subclasses add each task they start here; onDestroy cancels every task still listed, with
     * interruption, and then empties the set.
     */
    protected final Set<AsyncTask> pendingTasks = new HashSet<>();

    @Override
    public void onResume() {
        super.onResume();
        // This goes through updateData so a subclass can change what a resume reloads without
        // overriding onResume.
        updateData();
    }

    /**
     * Called on every resume; reloads the page's data.
     */
    protected void updateData() {
        refreshData();
    }

    @Override
    public void onDestroy() {
        for (AsyncTask task : pendingTasks) {
            task.cancel(true);
        }
        pendingTasks.clear();
        super.onDestroy();
    }

    /**
     * Tells whether a network result is missing.
     *
     * @return true when the result is null
     */
    public boolean checkNetworkException(Object result, LanraVioNetworkException exception) {
        // Only the result decides: a non-null result counts as success, whatever exception is
        // passed.
        return result == null;
    }

    /**
     * Called when the server no longer accepts the session.
     */
    protected abstract void deleteSessions(LanraVioNetworkException exception);
}
