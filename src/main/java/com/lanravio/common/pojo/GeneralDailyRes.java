package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A child's whole daily report: one entry a line.
 */
public class GeneralDailyRes implements Serializable {

    /**
     * Null until set.
     */
    private List<Generic> generic;

    public List<Generic> getGeneric() {
        return generic;
    }

    public void setGeneric(List<Generic> generic) {
        this.generic = generic;
    }
}
