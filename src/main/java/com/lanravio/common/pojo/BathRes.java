/*
 * Carries one bathroom entry of the daily report, adding its own fields to DailyReportResource.
 * child holds a single child's id. equipment is a list of strings, and type, typeDescription,
 * constitution and notes are free strings that are not checked.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.push.DailyReportResource;

import java.util.List;

/**
 * A bathroom entry; a new entry made for several children holds their ids in children, and local
 * marks an entry not yet saved, which can still be edited.
 */
public class BathRes extends DailyReportResource {

    private int child;
    /**
     * setChildren stores the passed list itself, so later changes to that list show here; the
     * field is null until set.
     */
    private List<Integer> children;
    /**
     * Stored as the passed list, not a copy, and null until set.
     */
    private List<String> equipment;
    private String type;
    private String typeDescription;
    private String constitution;
    private String notes;
    /**
     * Read through getLocal rather than isLocal; false until set.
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

    public List<String> getEquipment() {
        return equipment;
    }

    public void setEquipment(List<String> equipment) {
        this.equipment = equipment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getConstitution() {
        return constitution;
    }

    public void setConstitution(String constitution) {
        this.constitution = constitution;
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
