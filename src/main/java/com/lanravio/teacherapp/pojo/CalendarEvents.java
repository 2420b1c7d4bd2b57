/*
 * Plain mutable holder with no logic. Every field starts null and stays null until its setter is
 * called, so readers must handle null sets and null links. Because the class is Serializable, any
 * Set stored in it must itself be serializable for the object to serialize; the Joda LocalDate
 * values already are.
 */
package com.lanravio.teacherapp.pojo;

import com.lanravio.common.pojo.ChildPresence;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.pojo.event.Event;

import java.io.Serializable;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * The calendar around a date: the presences, events and menus between start and end, with the
 * URLs of the pages before and after.
 */
public class CalendarEvents implements Serializable {

    /**
     * LocalDate carries no time of day or zone, so the window is measured in whole days.
     */
    private LocalDate start;
    private LocalDate end;
    private Set<ChildPresence> presences;
    private Set<Event> events;
    private Set<Menu> menus;
    /**
     * The links are kept as plain strings; a null link means none was given.
     */
    private String previousLink;
    private String afterLink;

    public LocalDate getStart() {
        return start;
    }

    public void setStart(LocalDate start) {
        this.start = start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
    }

    public void setPresences(Set<ChildPresence> presences) {
        this.presences = presences;
    }

    public Set<Event> getEvents() {
        return events;
    }

    public void setEvents(Set<Event> events) {
        this.events = events;
    }

    public Set<Menu> getMenus() {
        return menus;
    }

    public void setMenus(Set<Menu> menus) {
        this.menus = menus;
    }

    public String getPreviousLink() {
        return previousLink;
    }

    public void setPreviousLink(String previousLink) {
        this.previousLink = previousLink;
    }

    public String getAfterLink() {
        return afterLink;
    }

    public void setAfterLink(String afterLink) {
        this.afterLink = afterLink;
    }
}
