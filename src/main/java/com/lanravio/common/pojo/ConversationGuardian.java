/*
 * A guardian shown as a conversation participant. Its identity rests on participantId alone:
 * equals, hashCode and compareTo all use only that field, so sorting, hashing and equality agree.
 * childId links the guardian to one child, and the profile picture stays outside the constructor.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.event.ProfilePicture;

import java.io.Serializable;

public class ConversationGuardian extends Person implements Serializable, Comparable<ConversationGuardian> {

    private long participantId;
    private String guardianType;
    private long childId;
    private UserType type;
    private ProfilePicture profilePicture;

    /**
     * profilePicture is not a parameter, so it stays null until setProfilePicture is called.
     */
    public ConversationGuardian(long participantId, String guardianType, String name, long childId, UserType type) {
        this.participantId = participantId;
        this.guardianType = guardianType;
        this.name = name;
        this.childId = childId;
        this.type = type;
    }

    /**
     * Only participantId is compared. Two entries for one participant under different children
     * (childId 4 and 7) are therefore equal and collapse to one in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationGuardian that = (ConversationGuardian) o;

        return participantId == that.participantId;

    }

    /**
     * Folds the high 32 bits of participantId into the low 32, which matches equals because it
     * uses the same single field.
     */
    @Override
    public int hashCode() {
        return (int) (participantId ^ (participantId >>> 32));
    }

    public long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    public String getGuardianType() {
        return guardianType;
    }

    public void setGuardianType(String guardianType) {
        this.guardianType = guardianType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list label is the plain name, with no guardian type added.
     */
    @Override
    public String getListName() {
        return name;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * A three-way comparison with no subtraction, so extreme ids cannot overflow. Comparing 5 with
     * 9 gives -1, 9 with 9 gives 0, and 9 with 5 gives 1.
     */
    @Override
    public int compareTo(ConversationGuardian conversationGuardian) {
        if (participantId < conversationGuardian.participantId) {
            return -1;
        } else if (participantId == conversationGuardian.participantId) {
            return 0;
        } else {
            return 1;
        }
    }
}
