package com.lanravio.common.pojo;

import com.lanravio.common.pojo.push.DailyReportResource;

import java.util.List;

/**
 * A mood entry; a new entry made for several children holds their ids in children, and local marks
 * an entry not yet saved, which can still be edited.
 */
public class MoodRes extends DailyReportResource {

    private int child;
    /**
     * Null until set; no empty list is created here.
     */
    private List<Integer> children;
    private String temper;
    private String notes;
    /**
     * Defaults to false, so only entries marked with setLocal(true) count as unsaved and editable.
     */
    private boolean local;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public List<Integer> getChildren() {
        return children;
    }

    public void setChildren(List<Integer> children) {
        this.children = children;
    }

    public String getTemper() {
        return temper;
    }

    public void setTemper(String temper) {
        this.temper = temper;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean getLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
