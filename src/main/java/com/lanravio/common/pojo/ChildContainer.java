package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * Something children are sorted into, such as a group or a place.
 */
public class ChildContainer implements Serializable {

    /**
     * The id is 0 until set; Group and the other subclasses share this id and name.
     */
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
