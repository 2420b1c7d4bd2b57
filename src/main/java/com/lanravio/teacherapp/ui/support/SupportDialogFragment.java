/*
 * Shows a two-item list dialog and passes the choice to the host activity. The host has to
 * implement OnChooseSupportDialogListener, and that is checked when the fragment attaches, before
 * any dialog is built.
 */
package com.lanravio.teacherapp.ui.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanravio.common.utils.exceptions.CastListenerException;
import com.lanravio.teacherapp.R;

/**
 * Lets the user reach support through Facebook or email; the host activity opens the channel.
 */
public class SupportDialogFragment extends DialogFragment {
    private OnChooseSupportDialogListener listener;

    public SupportDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checking here makes an unsuitable host fail on attach instead of on the first tap.
        if (!(context instanceof OnChooseSupportDialogListener)) {
            throw new CastListenerException(context);
        }
        listener = (OnChooseSupportDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] channels = new String[]{getString(R.string.support_facebook), getString(R.string.support_email)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Support)
                .setItems(channels, (dialog, which) -> {
                    // Index 0 is the Facebook entry, matching the order of channels, and any other
                    // index is treated as email, so reordering channels means changing this test.
                    // The cancel button closes the dialog without calling the listener.
                    if (which == 0) {
                        listener.onFacebookClick();
                    } else {
                        listener.onEmailClick();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
