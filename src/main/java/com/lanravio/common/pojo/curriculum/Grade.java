package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;

/**
 * A grade of an assessment, drawn in its color.
 */
public class Grade implements Serializable {

    private int id;
    private String title;
    /**
     * The color is kept as the string received and not parsed here.
     */
    private String color;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
