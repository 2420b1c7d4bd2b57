package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * One meal of a menu; index is its place in the day.
 */
public class Meal implements Serializable {

    private int index;
    private String text;

    /**
     * Leaves index 0 and text null until the setters run.
     */
    public Meal() {
    }

    public Meal(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
