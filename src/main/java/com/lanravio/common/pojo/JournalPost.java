/*
 * Holds one journal post, its id, text, the DateTime it was written and its pictures, stored and
 * returned through plain setters and getters with no checks.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A journal post: a text with pictures, written at a time.
 */
public class JournalPost implements Serializable {

    private long id;
    private String text;
    private DateTime time;
    /**
     * Null until set; the getter returns the same list, not a copy, so changes made to it show in
     * this post.
     */
    private List<JournalPostPicture> journalPostPictures;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public List<JournalPostPicture> getJournalPostPictures() {
        return journalPostPictures;
    }

    public void setJournalPostPictures(List<JournalPostPicture> journalPostPictures) {
        this.journalPostPictures = journalPostPictures;
    }
}
