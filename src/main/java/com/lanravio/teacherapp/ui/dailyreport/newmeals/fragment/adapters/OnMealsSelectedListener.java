package com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters;

import android.widget.AdapterView;

/**
 * Spinner selection listener for the meal and drink spinners; clearing the selection does nothing.
 */
public abstract class OnMealsSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Left empty so that subclasses only implement onItemSelected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
