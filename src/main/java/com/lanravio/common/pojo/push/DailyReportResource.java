package com.lanravio.common.pojo.push;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A daily report entry that has a date and a time of day; the time picker sets both.
 */
public class DailyReportResource implements Serializable {

    /**
     * The date and the time of day are held apart as two DateTime values; both stay null until
     * set.
     */
    private DateTime date;
    private DateTime time;

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }
}
