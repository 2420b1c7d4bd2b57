package com.lanravio.teacherapp.ui.support;

/**
 * The host of SupportDialogFragment opens the chosen support channel.
 */
public interface OnChooseSupportDialogListener {
    /**
     * Called for the first entry in the dialog's list.
     */
    void onFacebookClick();

    void onEmailClick();
}
