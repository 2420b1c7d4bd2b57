/*
 * Declares one callback that receives the Curriculum item whose learning indicator should be
 * shown.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import com.lanravio.common.pojo.curriculum.Curriculum;

public interface LearningIndicatorButtonClick {
    void showLearningIndicator(Curriculum item);
}
