package com.androidadvance.topsnackbar;

import android.view.View;

/**
 * Stand-in for the resource class of the TSnackbar library (com.androidadvance:topsnackbar),
 * which no registry serves. Only the id of the snackbar's text view is used by the app.
 */
public final class R {
    public static final class id {
        public static final int snackbar_text = View.generateViewId();
    }
}
