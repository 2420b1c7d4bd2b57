/*
 * Stores a child's profile details under childId: usual drop-off and pickup times, date of birth,
 * photo consent, identity and address strings, native language, allergies and diet. All are plain
 * fields with no checks. dropoffTime and pickupTime have setters but no getter in this class.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Profile details of a child; times, dates and texts the server leaves out stay null.
 */
public class ChildProfile implements Serializable {

    private long childId;
    /**
     * LocalTime holds only a time of day, with no date or zone, so one value covers every day.
     */
    private LocalTime dropoffTime;
    private LocalTime pickupTime;
    /**
     * False until set, so isPhotoConsent returns false for a profile that was sent without the
     * flag.
     */
    private boolean photoConsent;
    private LocalDate dateOfBirth;
    /**
     * Kept as a string and neither parsed nor checked here.
     */
    private String socialSecurityNumber;
    private String streetAddress;
    /**
     * A string rather than a number, so leading zeros and letters are kept.
     */
    private String zipCode;
    private String city;
    private String nativeLanguage;
    /**
     * Allergies and diet are free text with no format checked.
     */
    private String allergies;
    private String diet;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public void setDropoffTime(LocalTime dropoffTime) {
        this.dropoffTime = dropoffTime;
    }

    public void setPickupTime(LocalTime pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isPhotoConsent() {
        return photoConsent;
    }

    public void setPhotoConsent(boolean photoConsent) {
        this.photoConsent = photoConsent;
    }

    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }
}
