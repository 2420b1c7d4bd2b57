/*
 * Holds one medication record for a child, with the drug name, dosage and notes, on top of the
 * state inherited from DailyReportResource. Setters store values as given and getters return them
 * unchanged.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.push.DailyReportResource;

/**
 * A medication given to a child.
 */
public class MedRes extends DailyReportResource {

    private int child;
    private String drugName;
    /**
     * Free text, not a number with a unit.
     */
    private String dosage;
    private String notes;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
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
