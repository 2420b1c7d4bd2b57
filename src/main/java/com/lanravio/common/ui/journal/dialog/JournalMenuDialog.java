package com.lanravio.common.ui.journal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanravio.common.R;

/**
 * Options of a learning post: edit or delete. It is a framework DialogFragment because the journal
 * list shows it through the activity's framework fragment manager; the choice goes to the host
 * activity when it implements OnDialogJournalItemClick.
 */
public class JournalMenuDialog extends DialogFragment {

    private static final String ARG_LEARNING_POST_ID = "learning_post_id";

    public static JournalMenuDialog getInstance(long learningPostId) {
        JournalMenuDialog dialog = new JournalMenuDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_LEARNING_POST_ID, learningPostId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which survive recreation of the fragment; a field would not.
        long learningPostId = getArguments().getLong(ARG_LEARNING_POST_ID);
        String[] items = {getString(R.string.edit), getString(R.string.delete)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, which) -> {
                    // If the host does not implement the interface, the choice is dropped and the
                    // dialog only closes.
                    if (getActivity() instanceof OnDialogJournalItemClick) {
                        OnDialogJournalItemClick host = (OnDialogJournalItemClick) getActivity();
                        // which is the index into items: 0 is edit and anything else is delete.
                        // Reordering items means changing this test.
                        if (which == 0) {
                            host.editClick(learningPostId);
                        } else {
                            host.deleteClick(learningPostId);
                        }
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
