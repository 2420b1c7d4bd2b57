/*
 * Confirmation dialog for unsaved changes. It takes its callback from the hosting activity in
 * onAttach and uses it from the Discard button, so the host must implement OnDiscardButtonClick.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.Const;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click.OnDiscardButtonClick;

/**
 * Asks whether unsaved changes are discarded; Discard calls the host back, Cancel only closes.
 */
public class DiscardDialog extends DialogFragment {

    /**
     * Set only in onAttach and read when Discard is pressed; the dialog keeps no other state.
     */
    private OnDiscardButtonClick listener;

    /**
     * Runs before onCreateDialog, so listener is set before the Discard button can be pressed. A
     * host that lacks the interface fails here, when the dialog is attached, instead of later when
     * the button is clicked.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnDiscardButtonClick) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDiscardButtonClick");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is the Const text rather than a string resource, while the button labels
        // come from resources.
        return new AlertDialog.Builder(getActivity())
                .setMessage(Const.NOT_SAVE_CHANGES)
                .setPositiveButton(R.string.discard, (dialog, which) -> listener.onDiscardButtonClick())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismiss())
                .create();
    }
}
