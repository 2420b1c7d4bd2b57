/*
 * Describes a stretch of days, from start to end as LocalDate values, for one child, with the id
 * of the carer who gave it. status holds the kind of presence as a string, and lateInformed is a
 * separate flag. carerId has a setter but no getter in this class.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.LocalDate;

/**
 * A child's announced presence or absence for a date range; status is "ABSENT" or another
 * presence value.
 */
public class ChildPresence implements Serializable {

    private long carerId;
    /**
     * Dates with no time or zone. Nothing here checks that start is not after end or that either
     * one is set.
     */
    private LocalDate start;
    private LocalDate end;
    private long childId;
    private String status;
    private boolean lateInformed;

    public void setCarerId(long carerId) {
        this.carerId = carerId;
    }

    public LocalDate getStart() {
        return start;
    }

    public void setStart(LocalDate start) {
        this.start = start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isLateInformed() {
        return lateInformed;
    }

    public void setLateInformed(boolean lateInformed) {
        this.lateInformed = lateInformed;
    }
}
