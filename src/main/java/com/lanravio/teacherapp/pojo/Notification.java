/*
 * Serializable holder for one notification, with plain getters and setters and no logic.
 */
package com.lanravio.teacherapp.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A notification about a child; selfLink is its URL, used to mark it read.
 */
public class Notification implements Serializable {

    private long childId;
    /**
     * Joda DateTime stores the zone along with the instant and is Serializable, so the whole
     * object can be serialized.
     */
    private DateTime created;
    /**
     * index is stored as given; nothing in this class orders notifications by it.
     */
    private long index;
    private String type;
    private String text;
    /**
     * read defaults to false, so a notification built without calling setRead counts as unread.
     */
    private boolean read;
    /**
     * selfLink stays null until it is set, so code that marks a notification read must expect a
     * missing link.
     */
    private String selfLink;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public void setSelfLink(String selfLink) {
        this.selfLink = selfLink;
    }
}
