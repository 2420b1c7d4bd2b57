/*
 * Dialog fragment base that takes its listener from the host it is attached to, so subclasses can
 * report a selection, no selection or a failed authorization.
 */
package com.lanravio.common.ui;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

public class PersonSelectionDialogFragment extends DialogFragment {

    protected PersonSelectionDialogListener listener;

    public interface PersonSelectionDialogListener {
        void onPersonSelected();

        void onNoOneSelected();

        void onNotAuthorized();
    }


    public PersonSelectionDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface is only logged, leaving listener as it
            // was.
            listener = (PersonSelectionDialogListener) context;
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), context.toString() + " must implement " + PersonSelectionDialogListener.class);
        }
    }
}
