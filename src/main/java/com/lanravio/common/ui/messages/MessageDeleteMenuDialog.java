package com.lanravio.common.ui.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanravio.common.R;

/**
 * Asks to confirm the deletion of one message. Shown through the framework fragment manager, so
 * it is a framework DialogFragment; the host activity must implement OnDialogMessageDeleteClick.
 */
public class MessageDeleteMenuDialog extends DialogFragment {

    private static final String KEY_MESSAGE_INDEX = "KEY_MESSAGE_INDEX";

    public static MessageDeleteMenuDialog getInstance(int messageIndex) {
        MessageDeleteMenuDialog dialog = new MessageDeleteMenuDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_MESSAGE_INDEX, messageIndex);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, so the index survives recreation of the dialog.
        final int messageIndex = getArguments().getInt(KEY_MESSAGE_INDEX);
        // Only the positive button deletes; cancel has no listener and just closes the dialog. A
        // host without the interface gets no call.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_this_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // The host is read at click time, so a recreated activity still gets the call.
                    if (getActivity() instanceof OnDialogMessageDeleteClick) {
                        ((OnDialogMessageDeleteClick) getActivity()).onMessageDeleteClick(messageIndex);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
