/*
 * Wraps a list of curriculums with two lists of selected item ids, one for daily and one for
 * history selection. getCurriculums turns a missing list into an empty one on first read, and
 * clearGrades resets the grade of each top-level curriculum.
 */
package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Curriculums implements Serializable {

    private List<Curriculum> curriculums;
    private List<Integer> dailySelectedItems;
    private List<Integer> historySelectedItems;

    public Curriculums() {

    }

    public List<Curriculum> getCurriculums() {
        // The substitute list is immutable, so adding through the returned list throws
        // UnsupportedOperationException; supply a new list with setCurriculums instead.
        if (curriculums == null) {
            curriculums = Collections.emptyList();
        }
        return curriculums;
    }

    public void setCurriculums(List<Curriculum> curriculums) {
        this.curriculums = curriculums;
    }

    public List<Integer> getDailySelectedItems() {
        return dailySelectedItems;
    }

    public void setDailySelectedItems(List<Integer> dailySelectedItems) {
        this.dailySelectedItems = dailySelectedItems;
    }

    public List<Integer> getHistorySelectedItems() {
        return historySelectedItems;
    }

    public void setHistorySelectedItems(List<Integer> historySelectedItems) {
        this.historySelectedItems = historySelectedItems;
    }

    /**
     * Reads the field directly, so it throws NullPointerException when no list was set and
     * getCurriculums was never called. Nodes inside nextList keep their grades.
     */
    public void clearGrades() {
        for (Curriculum c : curriculums) {
            if (c.getGrade() != null) {
                c.setGrade(null);
            }
        }
    }

    @Override
    public String toString() {
        return "Curriculums{" + "curriculums=" + curriculums + ", dailySelectedItems=" + dailySelectedItems + ", historySelectedItems=" + historySelectedItems + '}';
    }
}
