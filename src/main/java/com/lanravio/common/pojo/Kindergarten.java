/*
 * Holds the settings of one kindergarten as plain serializable state: identity and contact data,
 * the default attendance, presence lock counts in days and hours, a late-informed flag and a
 * profile picture URL. Each setter stores its value as given, with no checks, and each getter
 * returns it unchanged.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * The kindergarten the session works in; defaultAttendance decides the status of children with no
 * presence.
 */
public class Kindergarten implements Serializable {

    private long id;
    private String name;
    private String teacherEmail;
    private String managerEmail;
    /**
     * Kept as a String rather than a time zone object, so nothing here checks that it names a
     * valid zone.
     */
    private String timezone;
    private String telephoneNumber;
    private String address;
    /**
     * Stored as free text; nothing here checks it against a set of values, so whatever a caller
     * passes is kept.
     */
    private String defaultAttendance;
    private int presenceLockDays;
    /**
     * Kept apart from presenceLockDays as its own count; both are plain ints that default to 0 and
     * are never combined or range-checked here.
     */
    private int presenceLockHours;
    private boolean lateInformed;
    private String profilePictureUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeacherEmail(String teacherEmail) {
        this.teacherEmail = teacherEmail;
    }

    public String getManagerEmail() {
        return managerEmail;
    }

    public void setManagerEmail(String managerEmail) {
        this.managerEmail = managerEmail;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDefaultAttendance() {
        return defaultAttendance;
    }

    public void setDefaultAttendance(String defaultAttendance) {
        this.defaultAttendance = defaultAttendance;
    }

    public void setPresenceLockDays(int presenceLockDays) {
        this.presenceLockDays = presenceLockDays;
    }

    public void setPresenceLockHours(int presenceLockHours) {
        this.presenceLockHours = presenceLockHours;
    }

    public boolean isLateInformed() {
        return lateInformed;
    }

    public void setLateInformed(boolean lateInformed) {
        this.lateInformed = lateInformed;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }
}
