/*
 * A teacher shown as a conversation participant, extending Person with a participant id, picture
 * and user type. The list name and picture url are answered from the inherited name and from the
 * picture, and teachers sort by participantId.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.event.ProfilePicture;

import java.io.Serializable;

public class ConversationTeacher extends Person implements Serializable, Comparable<ConversationTeacher> {

    private long participantId;
    private ProfilePicture profilePicture;
    private UserType type;

    public ConversationTeacher(long participantId, ProfilePicture profilePicture, String name, UserType type) {
        this.participantId = participantId;
        this.profilePicture = profilePicture;
        this.name = name;
        this.type = type;
    }

    public long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    /**
     * Requires profilePicture to be non-null, since a null picture throws NullPointerException.
     */
    @Override
    public String getProfilePictureUrl() {
        return profilePicture.getUrl();
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
    }

    @Override
    public String getListName() {
        return name;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    /**
     * Sorts ascending by participantId. A null argument returns 0, which places it level with any
     * teacher instead of throwing.
     */
    @Override
    public int compareTo(ConversationTeacher conversationTeacher) {
        if (conversationTeacher != null) {
            return Long.compare(this.participantId, conversationTeacher.participantId);
        } else {
            return 0;
        }
    }
}
