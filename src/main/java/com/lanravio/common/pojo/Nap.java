package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A nap shown in the journal; start and end come as ISO strings, end is null while the child
 * sleeps.
 */
public class Nap implements Serializable {

    private String startString;
    private String endString;

    public String getStartString() {
        return startString;
    }

    public void setStartString(String startString) {
        this.startString = startString;
    }

    public String getEndString() {
        return endString;
    }

    public void setEndString(String endString) {
        this.endString = endString;
    }

    /**
     * Returns null while the child still sleeps; the ISO string is parsed on every call, and a
     * malformed one throws.
     */
    public DateTime getEnd() {
        return endString == null ? null : new DateTime(endString);
    }
}
