package com.lanravio.common.pojo.event;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A kindergarten event; state is "CANCELLED" for a cancelled one.
 */
public class Event implements Serializable {

    private String name;
    private DateTime start;
    private DateTime end;
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
