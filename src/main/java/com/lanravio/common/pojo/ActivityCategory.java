/*
 * A Serializable pair of a numeric id and a name for an activity category, set and read through
 * plain accessors with no checks.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * A daily report activity category.
 */
public class ActivityCategory implements Serializable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
