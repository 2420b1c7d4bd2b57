package com.lanravio.teacherapp.ui.dailyreport.learning.learning.click;

/**
 * Taps on, and typing into, the learning composer's curriculum search field.
 */
public interface OnSearchViewChanged {

    void onSearchViewClicked();

    /**
     * The arguments follow TextWatcher.beforeTextChanged: count characters from start are about to
     * be replaced by after new ones.
     */
    void beforeTextChanged(CharSequence s, int start, int count, int after);
}
