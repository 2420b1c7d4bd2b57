/*
 * Holds one daily note: the child id, the day it is for, its text, and the times it was created
 * and last modified, each stored and returned as given.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * The daily note of a child for one day.
 */
public class NoteRes implements Serializable {

    /**
     * A long here, while the other daily records in this package keep the child as an int.
     */
    private long child;
    private DateTime date;
    private String text;
    private DateTime created;
    private DateTime modified;

    public long getChild() {
        return child;
    }

    public void setChild(long child) {
        this.child = child;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public DateTime getModified() {
        return modified;
    }

    public void setModified(DateTime modified) {
        this.modified = modified;
    }
}
