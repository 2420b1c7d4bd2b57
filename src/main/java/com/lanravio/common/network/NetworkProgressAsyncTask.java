/*
 * Same background call and error capture as NetworkAsyncTask, but with a progress type S for
 * publishProgress. Every stored network exception, whatever its status code, goes to handleError.
 * By default, handleError shows only the first line of the exception's localized message as a
 * toast; subclasses may override it.
 */
package com.lanravio.common.network;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;

import java.net.UnknownHostException;

public abstract class NetworkProgressAsyncTask<T,S> extends AsyncTask<Void,S,T> {
    protected LanraVioNetworkException exception;
    protected Exception internetException;

    @Override
    protected T doInBackground(Void... params) {
        try {
            return doNetworkTask();
        } catch (LanraVioNetworkException e) {
            exception = e;
        } catch (Exception e) {
            Throwable ten = e.getCause();
            if(ten instanceof CommonKindieException) {
                ten = ten.getCause();
            }
            if(ten instanceof LanraVioNetworkException) {
                exception = (LanraVioNetworkException) ten;
            }
            if(ten instanceof UnknownHostException) {
                internetException = e;
            }
            Log.e(getClass().getName(),"Unexpected exception: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        if(exception != null) {
            handleError(exception);
        }
    }

    public void handleError(LanraVioNetworkException exception) {
        String errorMessage = exception.getLocalizedMessage();
        // The first line is cut only when the newline sits after position 0: "Bad\nDetails" shows
        // "Bad", while a message starting with a newline is shown whole.
        if(errorMessage.indexOf('\n')>0){
            Toast.makeText(LanraVioApp.getApp(), errorMessage.substring(0,errorMessage.indexOf('\n')), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(LanraVioApp.getApp(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract T doNetworkTask() throws Exception;

}
