package com.lanravio.common.ui.personselection.teacherselection;

import android.content.Context;

import com.lanravio.common.ui.personselection.PersonSelectionButton;

/**
 * Teacher tile of the teacher grid: a person button whose selection mark follows the teacher.
 */
public class TeacherSelectionButton extends PersonSelectionButton {

    /**
     * With only the context constructor, this tile can be created in code but not inflated from
     * XML.
     */
    public TeacherSelectionButton(Context context) {
        super(context);
    }
}
