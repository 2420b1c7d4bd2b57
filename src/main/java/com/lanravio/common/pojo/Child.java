/*
 * Extends Person with a child's kindergarten state: group and kindergarten ids, current place,
 * presence, temporary group, nap start, unread message count and profile. getListName picks the
 * display name, and compareTo orders children by it without regard to case, so sorting children
 * gives alphabetical order by nickname or name. isNapping is worked out from startedNapping and is
 * not stored.
 */
package com.lanravio.common.pojo;

import org.joda.time.DateTime;

/**
 * A child of the kindergarten with its current state: the place it is signed in to (0 or -1 when
 * none), its presence, its temporary group (0 when none) and the start of its nap (null when
 * awake). Children sort by their list name.
 */
public class Child extends Person implements Comparable<Child> {

    private String nickname;
    private long groupId;
    private long kindergartenId;
    private long currentPlaceId;
    private ChildPresence presence;
    private long temporaryGroupId;
    private String temporaryGroupUrl;
    private DateTime startedNapping;
    private int unreadMessages;
    private ChildProfile childProfile;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The nickname when there is one, otherwise the name.
     */
    @Override
    public String getListName() {
        // An empty nickname counts as none, so the field name inherited from Person is used. With
        // nickname "Mo" and name "Maurice" the result is "Mo"; with nickname "" it is "Maurice".
        return nickname == null || nickname.isEmpty() ? name : nickname;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(long kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    public long getCurrentPlaceId() {
        return currentPlaceId;
    }

    public void setCurrentPlaceId(long currentPlaceId) {
        this.currentPlaceId = currentPlaceId;
    }

    public ChildPresence getPresence() {
        return presence;
    }

    public void setPresence(ChildPresence presence) {
        this.presence = presence;
    }

    public long getTemporaryGroupId() {
        return temporaryGroupId;
    }

    public void setTemporaryGroupId(long temporaryGroupId) {
        this.temporaryGroupId = temporaryGroupId;
    }

    public String getTemporaryGroupUrl() {
        return temporaryGroupUrl;
    }

    public void setTemporaryGroupUrl(String temporaryGroupUrl) {
        this.temporaryGroupUrl = temporaryGroupUrl;
    }

    public DateTime getStartedNapping() {
        return startedNapping;
    }

    public void setStartedNapping(DateTime startedNapping) {
        this.startedNapping = startedNapping;
    }

    public boolean isNapping() {
        // A nap counts as ongoing exactly while a start time is set; setStartedNapping(null) ends
        // it.
        return startedNapping != null;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public ChildProfile getChildProfile() {
        return childProfile;
    }

    public void setChildProfile(ChildProfile childProfile) {
        this.childProfile = childProfile;
    }

    @Override
    public int compareTo(Child other) {
        // String.valueOf turns a null list name into the text "null", so the comparison never
        // throws on it. Ignoring case puts "anna" before "Bob".
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getListName()), String.valueOf(other.getListName()));
    }
}
