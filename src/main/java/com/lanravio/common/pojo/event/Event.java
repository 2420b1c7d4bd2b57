/*
 * Mutable bean for one event: id, name, description, a Joda-Time start and end, and a state
 * string. Each field has a plain getter and setter with no checks, so end is not held to follow
 * start and any state text is accepted.
 */
package com.lanravio.common.pojo.event;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A kindergarten event; state is "CANCELLED" for a cancelled one.
 */
public class Event implements Serializable {

    private long id;
    private String name;
    private String description;
    private DateTime start;
    private DateTime end;
    /**
     * Plain text; apart from the cancelled marker named above, its values are not interpreted in
     * this class.
     */
    private String state;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DateTime getStart() {
        return start;
    }

    public void setStart(DateTime start) {
        this.start = start;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd(DateTime end) {
        this.end = end;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
