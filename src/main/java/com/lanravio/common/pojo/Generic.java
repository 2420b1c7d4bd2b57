/*
 * Holds one line of a child's daily report. type names the kind of entry, time says when it
 * happened, and row1 and row2 hold its text. The entry itself sits in one of the typed fields:
 * bath, meal, med, mood, nap, note or dailyLearning. Each typed field is null until set, and
 * nothing here ties type to which of them is filled.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One line of a child's daily report: its type (MED, NAP, NOTE, MOOD, MEAL, BATH, ACTIVITY), time,
 * two lines of text and the entry it shows.
 */
public class Generic implements Serializable {

    /**
     * A plain string that is not checked against the listed kinds.
     */
    private String type;
    /**
     * Joda DateTime, so the value carries its own time zone.
     */
    private DateTime time;
    /**
     * row1 and row2 are stored as given; nothing here builds them from the entry fields.
     */
    private String row1;
    private String row2;
    private BathRes bath;
    private MealRes meal;
    private MedRes med;
    private MoodRes mood;
    private NapRes nap;
    private NoteRes note;
    /**
     * The learning post used for a daily-learning line, from the curriculum package; null until
     * set.
     */
    private LearningPost dailyLearning;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public String getRow1() {
        return row1;
    }

    public void setRow1(String row1) {
        this.row1 = row1;
    }

    public String getRow2() {
        return row2;
    }

    public void setRow2(String row2) {
        this.row2 = row2;
    }

    public BathRes getBath() {
        return bath;
    }

    public void setBath(BathRes bath) {
        this.bath = bath;
    }

    public MealRes getMeal() {
        return meal;
    }

    public void setMeal(MealRes meal) {
        this.meal = meal;
    }

    public MedRes getMed() {
        return med;
    }

    public void setMed(MedRes med) {
        this.med = med;
    }

    public MoodRes getMood() {
        return mood;
    }

    public void setMood(MoodRes mood) {
        this.mood = mood;
    }

    public NapRes getNap() {
        return nap;
    }

    public void setNap(NapRes nap) {
        this.nap = nap;
    }

    public NoteRes getNote() {
        return note;
    }

    public void setNote(NoteRes note) {
        this.note = note;
    }

    public LearningPost getDailyLearning() {
        return dailyLearning;
    }

    public void setDailyLearning(LearningPost dailyLearning) {
        this.dailyLearning = dailyLearning;
    }
}
