/*
 * Callback with a single hook that receives a long post value on delete.
 */
package com.lanravio.common.ui.journal.post;

public interface OnDialogPostItemClick {

    void postDeleteClick(long post);

}
