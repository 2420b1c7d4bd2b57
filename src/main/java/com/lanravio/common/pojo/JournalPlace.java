package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.LocalTime;

/**
 * A child entering or leaving a place, as shown in the journal; id is the place's id.
 */
public class JournalPlace implements Serializable {

    /**
     * Whether the child came into the place or went out of it at localTime.
     */
    public enum Action {
        ENTER, LEAVE
    }

    private long id;
    private Action action;
    /**
     * LocalTime holds a time of day only, with no date or zone.
     */
    private LocalTime localTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public LocalTime getLocalTime() {
        return localTime;
    }

    public void setLocalTime(LocalTime localTime) {
        this.localTime = localTime;
    }
}
