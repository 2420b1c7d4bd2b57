/*
 * Holds one nap record as serializable state: the child id, the day, the start and end times and
 * notes, each stored and returned as given.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A nap of a child on one day.
 */
public class NapRes implements Serializable {

    private int child;
    private DateTime date;
    private DateTime start;
    /**
     * Null until set; nothing here checks that it falls after start or on the same day as date.
     */
    private DateTime end;
    private String notes;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
