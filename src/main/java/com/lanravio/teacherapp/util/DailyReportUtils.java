package com.lanravio.teacherapp.util;

import com.lanravio.teacherapp.R;

/**
 * Maps daily report categories to their title strings.
 */
public class DailyReportUtils {

    /**
     * The title shown for a daily report category (the tab tag). Without a category (no tab yet)
     * the page title is the plain daily report one.
     */
    public static int getTitleResId(String category) {
        // Checked first because a switch on a null String throws a NullPointerException.
        if (category == null) {
            return R.string.Daily_Report;
        }
        // Matching is case-sensitive; any other category gets the plain daily report title.
        switch (category) {
            case "bathroom":
                return R.string.dr_title_bathroom;
            case "meals":
                return R.string.dr_title_meals;
            case "medication":
                return R.string.dr_title_medication;
            case "naps":
                return R.string.dr_title_naps;
            case "mood":
                return R.string.dr_title_mood;
            case "notes":
                return R.string.dr_title_notes;
            case "activities":
                return R.string.dr_title_activities;
            default:
                return R.string.Daily_Report;
        }
    }
}
