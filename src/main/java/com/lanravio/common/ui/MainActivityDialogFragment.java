package com.lanravio.common.ui;

import android.os.AsyncTask;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.lanravio.common.network.LanraVioNetworkException;

import java.util.HashSet;
import java.util.Set;

/**
 * Dialog counterpart of MainActivityFragment: reloads its data when resumed and cancels its
 * unfinished tasks when destroyed.
 */
public abstract class MainActivityDialogFragment extends DialogFragment implements Refreshable {

    /**
     * Tasks added here are cancelled with interruption and forgotten in onDestroy, so any task
     * still listed then stops when the dialog goes away.
     */
    protected final Set<AsyncTask> pendingTasks = new HashSet<>();
    /**
     * The dialog's scrolling content, scrolled by the dialogs to keep the field being edited in
     * view.
     */
    protected ScrollView scrollingView;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the data reloads each time the dialog
        // returns to the front.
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
     * @return true when the result is null
     */
    public boolean checkNetworkException(Object result, LanraVioNetworkException exception) {
        // Only the result decides: a non-null result counts as success, whatever exception is
        // passed.
        return result == null;
    }
}
