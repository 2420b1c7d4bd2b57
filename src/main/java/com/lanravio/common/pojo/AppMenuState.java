/*
 * Records which features are switched on for the kindergarten given by kindergartenId: messages,
 * events, meals, calendar, camera and journal. Each flag is a plain boolean that stays false until
 * set, so a fresh instance shows every feature as off. There is no logic beyond getters and
 * setters, and the flags do not depend on each other.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * Which parts of the app the kindergarten has switched on.
 */
public class AppMenuState implements Serializable {

    /**
     * Id of the kindergarten these flags belong to; it is 0 until set.
     */
    private int kindergartenId;
    private boolean messagesEnabled;
    private boolean eventsEnabled;
    private boolean mealsEnabled;
    private boolean calendarEnabled;
    private boolean cameraEnabled;
    private boolean journalEnabled;

    public int getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(int kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    public boolean isMessagesEnabled() {
        return messagesEnabled;
    }

    public void setMessagesEnabled(boolean messagesEnabled) {
        this.messagesEnabled = messagesEnabled;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    public boolean isMealsEnabled() {
        return mealsEnabled;
    }

    public void setMealsEnabled(boolean mealsEnabled) {
        this.mealsEnabled = mealsEnabled;
    }

    public boolean isCalendarEnabled() {
        return calendarEnabled;
    }

    public void setCalendarEnabled(boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isJournalEnabled() {
        return journalEnabled;
    }

    public void setJournalEnabled(boolean journalEnabled) {
        this.journalEnabled = journalEnabled;
    }
}
