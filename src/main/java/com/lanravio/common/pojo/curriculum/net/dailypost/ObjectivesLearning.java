package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;

/**
 * A checked curriculum item of a published learning post, by its curriculum id, with its grade, if
 * any.
 */
public class ObjectivesLearning implements Serializable {

    /**
     * The item's curriculum id, not its position in the list.
     */
    private int id;
    private String text;
    /**
     * gradeName and gradeColor belong together; an ungraded item may have neither.
     */
    private String gradeName;
    private String gradeColor;

    public ObjectivesLearning(int id, String text, String gradeName, String gradeColor) {
        this.id = id;
        this.text = text;
        this.gradeName = gradeName;
        this.gradeColor = gradeColor;
    }

    public int getId() {
        return id;
    }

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
