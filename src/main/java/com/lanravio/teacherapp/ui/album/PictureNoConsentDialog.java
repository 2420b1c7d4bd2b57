package com.lanravio.teacherapp.ui.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.lanravio.teacherapp.R;

/**
 * A notice about sharing a picture (for example that a photo was shared with the carers of the
 * tagged children); the second text, when given, is shown as its title.
 */
public class PictureNoConsentDialog extends DialogFragment {

    public static final String TAG = PictureNoConsentDialog.class.getSimpleName();
    private static final String MESSAGE = "message";
    private static final String SECOND = "second";

    public static PictureNoConsentDialog newInstance(String message, String second) {
        // Passed as arguments so they survive when the system recreates the dialog with the
        // no-argument constructor.
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(SECOND, second);
        PictureNoConsentDialog dialog = new PictureNoConsentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        String second = getArguments().getString(SECOND);
        // isEmpty covers both null and "", and either leaves the dialog untitled.
        if (!TextUtils.isEmpty(second)) {
            builder.setTitle(second);
        }
        return builder.create();
    }
}
