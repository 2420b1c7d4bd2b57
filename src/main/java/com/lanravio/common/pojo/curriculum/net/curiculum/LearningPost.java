package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;
import java.util.List;

/**
 * One learning entry of a post to publish: the curriculum path as ids joined by ">" and the
 * checked items under it.
 */
public class LearningPost implements Serializable {

    /**
     * Ids joined by ">", for example 3>12>40 for a path three levels deep.
     */
    private String header;
    /**
     * Null until set.
     */
    private List<Objective> objectives;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<Objective> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<Objective> objectives) {
        this.objectives = objectives;
    }
}
