package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A medication given to a child.
 */
public class MedRes implements Serializable {

    private int child;
    private DateTime date;
    private DateTime time;
    private String drugName;
    private String dosage;
    private String notes;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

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

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
