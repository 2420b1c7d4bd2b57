package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * One daily report category (activities, bathroom, meals...) and its place in the list.
 */
public class CategoryRes implements Serializable {

    private String name;
    /**
     * This gives the category's place in the list; it is 0 until set.
     */
    private int priority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
