/*
 * Callback with two long-keyed hooks, one for edit and one for delete.
 */
package com.lanravio.common.ui.journal.dialog;

public interface OnDialogJournalItemClick {
     void editClick(long position);
    void deleteClick(long position);
}
