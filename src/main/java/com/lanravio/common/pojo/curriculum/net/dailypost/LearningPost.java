/*
 * Holds one published learning post with its learning entries, pictures and video attachments.
 * Only notes and learnings have setters. Id, created, pictures and attachments keep whatever the
 * reader filled in, and any list left unfilled stays null.
 */
package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;
import java.util.List;

/**
 * A published learning post as read with Gson; created is an ISO date-time.
 */
public class LearningPost implements Serializable {

    /**
     * A primitive long, so a post read without an id reports 0.
     */
    private long id;
    private String created;
    private String notes;
    private List<LearningsDailyPost> learnings;
    private List<PicturesDailyPost> pictures;
    private List<AttachmentDailyPost> attachments;

    public long getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<LearningsDailyPost> getLearnings() {
        return learnings;
    }

    public void setLearnings(List<LearningsDailyPost> learnings) {
        this.learnings = learnings;
    }

    public List<PicturesDailyPost> getPictures() {
        return pictures;
    }

    public List<AttachmentDailyPost> getAttachments() {
        return attachments;
    }
}
