/*
 * Single callback invoked when a discard button is clicked.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click;

public interface OnDiscardButtonClick {

    void onDiscardButtonClick();
}
