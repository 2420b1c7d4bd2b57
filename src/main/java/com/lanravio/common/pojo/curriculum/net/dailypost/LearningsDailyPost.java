/*
 * Groups a header, a color string and the graded objectives of one learning entry. All values are
 * fixed by the constructor and only read afterwards.
 */
package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;
import java.util.List;

/**
 * One learning entry of a published post: the curriculum path and the checked items.
 */
public class LearningsDailyPost implements Serializable {

    private String header;
    private String color;
    private List<ObjectivesLearning> objectives;

    public LearningsDailyPost(String header, String color, List<ObjectivesLearning> objectives) {
        this.header = header;
        this.color = color;
        // The objectives list is stored as given, not copied, so edits by the caller stay visible
        // here.
        this.objectives = objectives;
    }

    public String getHeader() {
        return header;
    }

    public String getColor() {
        return color;
    }

    public List<ObjectivesLearning> getObjectives() {
        return objectives;
    }
}
