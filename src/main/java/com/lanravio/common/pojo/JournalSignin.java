package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A sign-in or pick-up of a child in the journal; eventType 1 is an arrival, 2 a pick-up.
 */
public class JournalSignin implements Serializable {

    /**
     * Stays 0 until set, which is neither of the two event types named above.
     */
    private int eventType;
    private DateTime date;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
