/*
 * A child shown as a conversation participant: it extends Person with a picture, group, guardians
 * and ids. The Person hooks for list name and picture url are answered from the inherited name and
 * from the picture, and children sort by childId.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.pojo.event.ProfilePicture;

import java.io.Serializable;
import java.util.List;

public class ConversationChildren extends Person implements Serializable, Comparable<ConversationChildren> {
    private ProfilePicture profilePicture;
    private String groupName;
    private List<ConversationGuardian> guardians;
    private long childId;
    private long groupId;



    /**
     * name is a field inherited from Person and is set directly here.
     */
    public ConversationChildren(ProfilePicture profilePicture, String groupName, String name, List<ConversationGuardian> guardians, long childId, long groupId) {
        this.profilePicture = profilePicture;
        this.groupName = groupName;
        this.name = name;
        this.guardians = guardians;
        this.childId = childId;
        this.groupId = groupId;
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The list label is just the child's name.
     */
    @Override
    public String getListName() {
        return name;
    }

    public List<ConversationGuardian> getGuardians() {
        return guardians;
    }

    public void setGuardians(List<ConversationGuardian> guardians) {
        this.guardians = guardians;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Requires profilePicture to be non-null, since a null picture throws NullPointerException
     * here.
     */
    @Override
    public String getProfilePictureUrl() {
        return profilePicture.getUrl();
    }

    /**
     * Sorts ascending by childId through Long.compare, so ids far apart cannot overflow the
     * comparison.
     */
    @Override
    public int compareTo(ConversationChildren conversationChildren) {
        return Long.compare(childId, conversationChildren.childId);
    }
}
