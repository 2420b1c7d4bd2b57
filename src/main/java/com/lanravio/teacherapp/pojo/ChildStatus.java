package com.lanravio.teacherapp.pojo;

import com.lanravio.common.pojo.ChildPresence;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * The current state of a child: the place it is signed in to (-1 when signed out), its presence,
 * its temporary group (0 when none), the start of its nap (null when awake) and its unread
 * notifications.
 */
public class ChildStatus implements Serializable {

    private long childId;
    private int unreadMessages;
    /**
     * -1 equals PlaceBusiness.ABSENT_PLACE_ID, so PlaceBusiness.getPlace(currentPlaceId) returns
     * the Absent place for a signed-out child.
     */
    private long currentPlaceId;
    private ChildPresence presence;
    /**
     * Defaults to 0, so a new status has no temporary group until one is set.
     */
    private long temporaryGroupId;
    private String temporaryGroupUrl;
    /**
     * Null means awake; any non-null value is the time the nap began.
     */
    private DateTime startedNapping;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public long getCurrentPlaceId() {
        return currentPlaceId;
    }

    public void setCurrentPlaceId(long currentPlaceId) {
        this.currentPlaceId = currentPlaceId;
    }

    public ChildPresence getPresence() {
        return presence;
    }

    public void setPresence(ChildPresence presence) {
        this.presence = presence;
    }

    public long getTemporaryGroupId() {
        return temporaryGroupId;
    }

    public void setTemporaryGroupId(long temporaryGroupId) {
        this.temporaryGroupId = temporaryGroupId;
    }

    public String getTemporaryGroupUrl() {
        return temporaryGroupUrl;
    }

    public void setTemporaryGroupUrl(String temporaryGroupUrl) {
        this.temporaryGroupUrl = temporaryGroupUrl;
    }

    public DateTime getStartedNapping() {
        return startedNapping;
    }

    public void setStartedNapping(DateTime startedNapping) {
        this.startedNapping = startedNapping;
    }
}
