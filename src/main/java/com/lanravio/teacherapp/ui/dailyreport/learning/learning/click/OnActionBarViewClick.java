package com.lanravio.teacherapp.ui.dailyreport.learning.learning.click;

/**
 * Clicks on the learning composer's action bar buttons: add, save and back.
 */
public interface OnActionBarViewClick {

    void onButtonAddClick();

    void onButtonSaveClick();

    void onBackButtonClick();
}
