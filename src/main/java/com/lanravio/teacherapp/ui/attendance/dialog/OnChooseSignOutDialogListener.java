/*
 * Callback for the two choices in DialogSignOut; each receives the dialog's child.
 */
package com.lanravio.teacherapp.ui.attendance.dialog;

import com.lanravio.common.pojo.Child;

public interface OnChooseSignOutDialogListener {

    void onSignOutClick(Child child);

    void onKeepClick(Child child);
}
