/*
 * Callback for a delete confirmation, receiving the id of the media.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click;

public interface OnDeleteDialogClick {

    void onYesClick(long mediaId);
}
