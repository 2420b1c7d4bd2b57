package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * An activity of a child on one day in a category. The server keeps one time stamp, created,
 * which is also when the entry was last changed. existsOnServer tells a loaded entry from one made
 * in the app.
 */
public class ActivityRes implements Serializable {

    private final int child;
    private final DateTime date;
    private final DateTime created;
    private final long category;
    private final String categoryName;
    private final String text;
    private boolean existsOnServer;

    /**
     * Every field but existsOnServer is fixed here; existsOnServer starts false until it is set.
     */
    public ActivityRes(int child, DateTime date, DateTime created, long category, String categoryName, String text) {
        this.child = child;
        this.date = date;
        this.created = created;
        this.category = category;
        this.categoryName = categoryName;
        this.text = text;
    }

    public int getChild() {
        return child;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * There is no separate modified field; the created stamp also serves as the time of the last
     * change.
     */
    public DateTime getModified() {
        return created;
    }

    public long getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getText() {
        return text;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }
}
