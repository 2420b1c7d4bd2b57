package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;

/**
 * A checked curriculum item of a published learning post, with its grade, if any.
 */
public class ObjectivesLearning implements Serializable {

    private String text;
    private String gradeName;
    private String gradeColor;

    public String getText() {
        return text;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGradeColor() {
        return gradeColor;
    }
}
