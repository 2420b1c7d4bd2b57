package com.lanravio.common.ui.messages;

/**
 * Callback of MessageDeleteMenuDialog: the host deletes the message with the given index.
 */
public interface OnDialogMessageDeleteClick {
    /**
     * messageIndex is the value given to MessageDeleteMenuDialog.getInstance, passed back
     * unchanged.
     */
    void onMessageDeleteClick(int messageIndex);
}
