/*
 * Holds one carer as the server describes it. It keeps the carer's id and childId, contact and
 * work details, flags about pickup, visibility, conversations and chats, two unread counters and a
 * profile picture. Every field is plain data with no checks and no derived values.
 * contactDetailsPublic, readonly and openForCarerChats have setters but no getters in this class.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.event.ProfilePicture;

import java.io.Serializable;

/**
 * A carer of a child as listed on the child's profile, or the carer of a session.
 */
public class ChildCarer implements Serializable {

    private long id;
    private long childId;
    private String email;
    private String name;
    /**
     * A free string; no set of allowed values is checked here.
     */
    private String type;
    /**
     * False until set, so isPickupPermission reports no permission for a carer whose flag was
     * never given.
     */
    private boolean pickupPermission;
    private String occupation;
    private String placeOfWork;
    /**
     * The three phone fields are separate strings. Any of them can be null, and none is formatted
     * or checked.
     */
    private String workPhoneNumber;
    private String homePhoneNumber;
    private String mobilePhoneNumber;
    /**
     * Kept apart from the child profile's native language and set on its own.
     */
    private String nativeLanguage;
    private boolean contactDetailsPublic;
    private boolean readonly;
    /**
     * False until set.
     */
    private boolean defaultConversationParty;
    private boolean openForCarerChats;
    /**
     * Both counters start at 0, and the setters accept any int, including negative values.
     */
    private int unreadEvents;
    private int unreadMessages;
    /**
     * Null until set, so reading its url needs a null check first.
     */
    private ProfilePicture carerProfilePicture;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPickupPermission() {
        return pickupPermission;
    }

    public void setPickupPermission(boolean pickupPermission) {
        this.pickupPermission = pickupPermission;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPlaceOfWork() {
        return placeOfWork;
    }

    public void setPlaceOfWork(String placeOfWork) {
        this.placeOfWork = placeOfWork;
    }

    public String getWorkPhoneNumber() {
        return workPhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public String getHomePhoneNumber() {
        return homePhoneNumber;
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        this.homePhoneNumber = homePhoneNumber;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public void setContactDetailsPublic(boolean contactDetailsPublic) {
        this.contactDetailsPublic = contactDetailsPublic;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isDefaultConversationParty() {
        return defaultConversationParty;
    }

    public void setDefaultConversationParty(boolean defaultConversationParty) {
        this.defaultConversationParty = defaultConversationParty;
    }

    public void setOpenForCarerChats(boolean openForCarerChats) {
        this.openForCarerChats = openForCarerChats;
    }

    public int getUnreadEvents() {
        return unreadEvents;
    }

    public void setUnreadEvents(int unreadEvents) {
        this.unreadEvents = unreadEvents;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public ProfilePicture getCarerProfilePicture() {
        return carerProfilePicture;
    }

    public void setCarerProfilePicture(ProfilePicture carerProfilePicture) {
        this.carerProfilePicture = carerProfilePicture;
    }
}
