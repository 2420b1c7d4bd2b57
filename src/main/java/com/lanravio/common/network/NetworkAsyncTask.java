/*
 * Base for background network calls: subclasses implement doNetworkTask, which runs off the main
 * thread. Failures are caught and stored in fields instead of being thrown. onPostExecute then
 * turns them into feedback on the main thread. A 401 status goes to the subclass's handleError,
 * and several other codes show a toast or send a broadcast. A lost host shows a dialog on the
 * current activity, if one is set.
 */
package com.lanravio.common.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanravio.common.LanraVioActivityHolder;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.ui.LanraVioActivity;

import java.net.UnknownHostException;

public abstract class NetworkAsyncTask<T> extends AsyncTask<Void, Void, T> {
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    protected LanraVioNetworkException exception;
    protected Exception internetException;

    @Override
    protected T doInBackground(Void... params) {
        try {
            return doNetworkTask();
        } catch (LanraVioNetworkException e) {
            exception = e;
        } catch (Exception e) {
            // One level of wrapping is peeled off: for example, an Exception wrapping a
            // CommonKindieException that wraps a LanraVioNetworkException still yields that
            // network exception.
            Throwable ten = e.getCause();
            if (ten instanceof CommonKindieException) {
                ten = ten.getCause();
            }
            if (ten instanceof LanraVioNetworkException) {
                exception = (LanraVioNetworkException) ten;
            }
            if (ten instanceof UnknownHostException) {
                // Stores the outer exception, not the UnknownHostException itself; only its
                // non-null state is checked later.
                internetException = e;
            }
            Log.e(getClass().getName(), "Unexpected exception: " + e);
        }
        // Every failure path returns null, so subclasses must check the exception fields rather
        // than the result.
        return null;
    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        if (exception != null) {
            // Codes not listed here, such as 500, give no feedback at all.
            switch (exception.getStatusCode()) {
                case 400: {
                    Toast.makeText(LanraVioApp.getApp(), "Invalid request!", Toast.LENGTH_LONG).show();
                    break;
                }
                case 401: {
                    handleError(exception);
                    break;
                }
                case 404: {
                    Toast.makeText(LanraVioApp.getApp(), R.string.not_found_404, Toast.LENGTH_LONG).show();
                    break;
                }
                case 403: {
                    Toast.makeText(LanraVioApp.getApp(), "Access denied!", Toast.LENGTH_LONG).show();
                    break;
                }
                case 503: {
                    Toast.makeText(LanraVioApp.getApp(), R.string.server_error_503, Toast.LENGTH_LONG).show();
                    break;
                }
                case 410: {
                    Intent i = new Intent("old_app_version");
                    LanraVioApp.getApp().sendBroadcast(i);
                    break;
                }
            }
        } else {
            // The connection dialog is shown only when no network exception was stored.
            if (internetException != null) {
                LanraVioActivity activity = LanraVioActivityHolder.sLanraVioActivity;
                if (activity != null) {
                    activity.showInternetLostDialog();
                }
            }
        }
    }

    protected abstract T doNetworkTask() throws Exception;

    public abstract void handleError(LanraVioNetworkException exception);
}
