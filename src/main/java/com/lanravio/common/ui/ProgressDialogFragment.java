/*
 * Shows a centred, indeterminate spinner in a plain dialog that the user cannot dismiss, so it
 * stays until code dismisses the fragment.
 */
package com.lanravio.common.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A modal spinner shown while a task runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Set in the constructor, so every instance blocks the back key, including one the system
     * recreates through this no-argument constructor.
     */
    public ProgressDialogFragment() {
        setCancelable(false);
    }

    public static ProgressDialogFragment getInstance() {
        return new ProgressDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        FrameLayout layout = new FrameLayout(requireContext());
        ProgressBar progressBar = new ProgressBar(requireContext());
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its natural size in the middle of
        // the frame.
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
