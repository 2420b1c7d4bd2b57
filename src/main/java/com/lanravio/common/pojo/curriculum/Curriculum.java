/*
 * Node of a curriculum tree: an id, title and color, child nodes in nextList, and per-node
 * selection state alongside an optional grade and assessment. Equality and hashing are structural
 * over id, title, color and the whole nextList subtree. All selection state, grade and assessment
 * are left out of them, so toggling a check never changes equality. Post keeps these nodes in a
 * set sorted by timeChecked and id.
 */
package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Curriculum implements Serializable {

    private int id;
    private String title;
    private String color;
    /**
     * Child nodes; null unless given, and compared recursively by equals and hashCode.
     */
    private List<Curriculum> nextList;
    private boolean changed = false;
    private boolean checked = false;
    /**
     * 0 until set. Post's set sorts on this value, so changing it while the curriculum sits in
     * that set leaves the set out of order.
     */
    private long timeChecked = 0;
    private boolean dailyCheck = false;
    private boolean historySelected = false;
    private boolean isLearningArea = false;
    private Grade grade;
    private Assessment assessment;

    public Curriculum() {
    }

    public Curriculum(int id, String title, String color) {
        this.id = id;
        this.title = title;
        this.color = color;
    }

    public Curriculum(int id, String title, String color, List<Curriculum> nextList) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.nextList = nextList;
    }

    /**
     * Leaves id at 0 and title null, so two such instances are equal whenever color and nextList
     * match.
     */
    public Curriculum(String color) {
        this.color = color;
    }

    public boolean isLearningArea() {
        return isLearningArea;
    }

    public void setLearningArea(boolean learningArea) {
        isLearningArea = learningArea;
    }

    public boolean isHistorySelected() {
        return historySelected;
    }

    public void setHistorySelected(boolean historySelected) {
        this.historySelected = historySelected;
    }

    public long getTimeChecked() {
        return timeChecked;
    }

    public void setTimeChecked(long timeChecked) {
        this.timeChecked = timeChecked;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Curriculum> getNextList() {
        return nextList;
    }

    public void setNextList(List<Curriculum> nextList) {
        this.nextList = nextList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDailyCheck(boolean dailyCheck) {
        this.dailyCheck = dailyCheck;
    }

    public boolean isDailyCheck() {
        return dailyCheck;
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public Assessment getAssessment() {
        return assessment;
    }

    public void setAssessment(Assessment assessment) {
        this.assessment = assessment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Curriculum that = (Curriculum) o;
        // Changing id, title, color or any node below also changes the hash. Make such changes
        // only while the curriculum is outside hash-based collections.
        return id == that.id && Objects.equals(title, that.title) && Objects.equals(color, that.color) && Objects.equals(nextList, that.nextList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, color, nextList);
    }

    @Override
    public String toString() {
        // Shows id, title and assessment, but not color, grade or child nodes.
        return "Curriculum{" + "id=" + id + ", title='" + title + '\'' + ", assessment='" + assessment + '\'' + '}';
    }
}
