/*
 * A one-item menu offers to delete one journal post. The post id travels in the fragment arguments
 * and is handed back to the host activity when the item is tapped.
 */
package com.lanravio.common.ui.journal.post;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanravio.common.R;

/**
 * Options of a plain journal post: delete. A framework DialogFragment, like JournalMenuDialog; the
 * choice goes to the host activity when it implements OnDialogPostItemClick.
 */
public class PostMenuDialog extends DialogFragment {

    private static final String ARG_JOURNAL_POST_ID = "journal_post_id";

    public static PostMenuDialog getInstance(long journalPostId) {
        PostMenuDialog dialog = new PostMenuDialog();
        Bundle args = new Bundle();
        // Keeping the id in the arguments rather than in a field lets it survive the framework
        // recreating the fragment.
        args.putLong(ARG_JOURNAL_POST_ID, journalPostId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long journalPostId = getArguments().getLong(ARG_JOURNAL_POST_ID);
        String[] items = {getString(R.string.delete)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, which) -> {
                    // The host is checked at click time; if it does not implement the callback,
                    // the tap only dismisses the dialog.
                    if (getActivity() instanceof OnDialogPostItemClick) {
                        ((OnDialogPostItemClick) getActivity()).postDeleteClick(journalPostId);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
