package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;

/**
 * A curriculum item checked in a learning post, with the id of the grade given, if any.
 */
public class Objective implements Serializable {

    private int id;
    /**
     * A string, although Grade holds its id as an int; it stays null when no grade was given.
     */
    private String gradeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }
}
