package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher of the kindergarten; groups holds the ids of the groups the teacher works with.
 */
public class Teacher extends Person {

    /**
     * Starts empty; setGroups stores the list passed in, not a copy, and null is accepted.
     */
    private List<Long> groups = new ArrayList<>();
    /**
     * False until set.
     */
    private boolean assistant;

    public List<Long> getGroups() {
        return groups;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
    }

    public boolean isAssistant() {
        return assistant;
    }

    public void setAssistant(boolean assistant) {
        this.assistant = assistant;
    }
}
