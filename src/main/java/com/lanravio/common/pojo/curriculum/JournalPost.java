/*
 * Post that also carries learning objectives and a color. Equality still comes only from the
 * inherited path.
 */
package com.lanravio.common.pojo.curriculum;

import com.lanravio.common.pojo.curriculum.net.dailypost.ObjectivesLearning;

import java.util.List;

public class JournalPost extends Post {
    private List<ObjectivesLearning> objectives;
    private String color;

    public List<ObjectivesLearning> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectivesLearning> objectives) {
        this.objectives = objectives;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
