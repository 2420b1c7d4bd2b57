package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;
import java.util.List;

/**
 * The grades a curriculum item can be assessed with.
 */
public class Assessment implements Serializable {

    private String title;
    /**
     * No setter and no initializer, so grades is null unless a reader fills it.
     */
    private List<Grade> grades;

    public String getTitle() {
        return title;
    }

    public List<Grade> getGrades() {
        return grades;
    }
}
