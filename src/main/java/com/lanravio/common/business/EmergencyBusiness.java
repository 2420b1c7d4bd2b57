/*
 * Fetches pending emergency messages and shows them one at a time in a non-cancelable dialog,
 * taking entries from the end of the list. Closing the dialog deletes that emergency on the
 * server, removes it locally and shows the next one, until the list is empty. Fetch and delete run
 * on the thread-pool executor, and their network errors are passed to the subclass's
 * deleteSessions.
 */
package com.lanravio.common.business;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.emergency.DeleteEmergency;
import com.lanravio.common.network.emergency.GetEmergency;
import com.lanravio.common.pojo.emergency.Emergency;

import java.util.ArrayList;
import java.util.List;

public abstract class EmergencyBusiness {

    protected Context context;
    private List<Emergency> emergencies = new ArrayList<>();
    private AlertDialog dialog;

    public EmergencyBusiness(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored context so that dialogs shown after this fetch attach to the caller's
     * context.
     */
    public void checkEmergency(Context context) {
        this.context = context;
        new EmergenciesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected class EmergenciesTask extends NetworkAsyncTask<List<Emergency>> {

        @Override
        protected List<Emergency> doNetworkTask() throws Exception {
            return GetEmergency.getEmergency();
        }

        @Override
        protected void onPostExecute(List<Emergency> result) {
            super.onPostExecute(result);
            // A null result leaves the previous list and any open dialog unchanged.
            if (result == null) return;
            emergencies = result;
            // An empty result closes a dialog left open from an earlier fetch, because
            // readAllEmergency shows nothing for an empty list.
            if (dialog != null && result.isEmpty()) dialog.dismiss();
            readAllEmergency();
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private void showAlert(String text) {
        // A dialog already on screen, e.g. when a refetch arrives while one is open, is hidden
        // before the reference is replaced.
        if (dialog != null) dialog.hide();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_emergency, null);
        builder.setView(inflate);
        builder.setCancelable(false);

        Button close = inflate.findViewById(R.id.ok_button_alert);
        TextView textView = inflate.findViewById(R.id.emergencyMessage);
        textView.setText(text);
        dialog = builder.show();

        close.setOnClickListener(view -> {
            // Order matters: deleteEmergency removes the last entry, so readAllEmergency then
            // shows the one before it; with entries [a, b], closing b's dialog shows a.
            dialog.dismiss();
            dialog = null;
            deleteEmergency();
            readAllEmergency();
        });
    }

    private void readAllEmergency() {
        if (emergencies != null && !emergencies.isEmpty()) {
            showAlert(emergencies.get(emergencies.size() - 1).getText());
        }
    }

    private void deleteEmergency() {
        if (!emergencies.isEmpty()) {
            int lastEmergencyPosition = emergencies.size() - 1;
            new DeleteEmergencyTask(emergencies.get(lastEmergencyPosition).getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The entry is removed right away while the server delete runs in the background, so
            // the next dialog does not wait for it.
            emergencies.remove(lastEmergencyPosition);
        }
    }

    private class DeleteEmergencyTask extends NetworkAsyncTask<Void> {

        private int id;

        DeleteEmergencyTask(int id) {
            this.id = id;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            return DeleteEmergency.deleteEmergency(id);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    protected abstract void deleteSessions(LanraVioNetworkException e);
}
