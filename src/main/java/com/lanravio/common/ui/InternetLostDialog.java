/*
 * Shows a fixed alert with the lost-connection title and message, whose OK button dismisses the
 * fragment; it keeps no state of its own.
 */
package com.lanravio.common.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanravio.common.R;

/**
 * Tells the user the connection is lost; the activity closes it when the network returns.
 */
public class InternetLostDialog extends DialogFragment {
    public static String TAG = "InternetLostDialog";

    /**
     * The system recreates fragments through a public no-argument constructor, for example after a
     * configuration change.
     */
    public InternetLostDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.internet_lost_title)
                .setMessage(R.string.internet_lost_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
