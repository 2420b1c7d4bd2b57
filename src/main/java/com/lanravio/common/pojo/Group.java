package com.lanravio.common.pojo;

/**
 * A group of children; the daily report is only kept for groups that have it enabled.
 */
public class Group extends ChildContainer {

    /**
     * False until set, so a group counts as without a daily report unless it is switched on.
     */
    private boolean dailyReportEnabled;

    public boolean isDailyReportEnabled() {
        return dailyReportEnabled;
    }

    public void setDailyReportEnabled(boolean dailyReportEnabled) {
        this.dailyReportEnabled = dailyReportEnabled;
    }
}
