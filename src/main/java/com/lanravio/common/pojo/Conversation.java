/*
 * Describes one conversation: its id, subject, closed flag, unread count, last message index and
 * creation string, members, creator, type, and two optional flags. Members groups teacher entries
 * and child entries, and each child carries guardian entries with their own read index and hidden
 * flag. Every type here is Serializable, and only Members is marked for Parceler, which pairs it
 * with Conversation$Members$$Parcelable. The getters hide nulls: a missing type reads as NONE and
 * the two Boolean flags read as false when unset.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

public class Conversation implements Serializable {

    private long conversationId;
    private String subject;
    private boolean closed;
    private String lastMessageCreated;
    private long unreadMessages;
    private long lastMessageIndex;
    private Members members;
    /**
     * Final and set only by the constructor, so it has no setter.
     */
    private final Creator creator;
    private ConversationType conversationType;
    /**
     * Boxed so that an absent value can be stored as null. isToggleSetOff maps null to false.
     */
    private Boolean toggleSetOff;
    /**
     * Boxed as well; isDeserted maps null to false.
     */
    private Boolean deserted;

    /**
     * members, creator, conversationType and both flags may be null. The getters replace a null
     * type or null flags with defaults.
     */
    public Conversation(long conversationId, String subject, boolean closed, String lastMessageCreated, long unreadMessages, long lastMessageIndex, Members members, Creator creator, ConversationType conversationType, Boolean toggleSetOff, Boolean deserted) {
        this.conversationId = conversationId;
        this.subject = subject;
        this.closed = closed;
        this.lastMessageCreated = lastMessageCreated;
        this.unreadMessages = unreadMessages;
        this.lastMessageIndex = lastMessageIndex;
        this.members = members;
        this.creator = creator;
        this.conversationType = conversationType;
        this.toggleSetOff = toggleSetOff;
        this.deserted = deserted;
    }

    public Members getMembers() {
        return members;
    }

    public void setMembers(Members members) {
        this.members = members;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getLastMessageCreated() {
        return lastMessageCreated;
    }

    public void setLastMessageCreated(String lastMessageCreated) {
        this.lastMessageCreated = lastMessageCreated;
    }

    public long getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(long unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public long getLastMessageIndex() {
        return lastMessageIndex;
    }

    public void setLastMessageIndex(long lastMessageIndex) {
        this.lastMessageIndex = lastMessageIndex;
    }

    public Creator getCreator() {
        return creator;
    }

    /**
     * Falls back to NONE, so callers never receive a null type.
     */
    public ConversationType getConversationType() {
        if (conversationType == null) {
            return ConversationType.NONE;
        }

        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    /**
     * Returns a boxed Boolean that is never null, because both null and false give false.
     */
    public Boolean isToggleSetOff() {
        return toggleSetOff != null && toggleSetOff;
    }

    public void setToggleSetOff(Boolean toggleSetOff) {
        this.toggleSetOff = toggleSetOff;
    }

    public boolean isDeserted() {
        return deserted != null && deserted;
    }

    /**
     * Takes a primitive, so after any call deserted is no longer null.
     */
    public void setDeserted(boolean deserted) {
        this.deserted = deserted;
    }

    /**
     * Has public fields and a no-argument constructor because the parcel wrapper creates it empty
     * and assigns both lists directly. Either list may be null.
     */
    @Parcel
    public static class Members implements Serializable {
        public List<TeacherMember> teachers;
        public List<ChildrenMember> children;

        public Members() {

        }

        public Members(List<TeacherMember> teachers, List<ChildrenMember> children) {
            this.teachers = teachers;
            this.children = children;
        }

        public List<TeacherMember> getTeachers() {
            return teachers;
        }

        public List<ChildrenMember> getChildren() {
            return children;
        }
    }

    /**
     * A teacher's read position in the conversation. It is fixed after construction and
     * Serializable, because the parcel wrapper writes each entry with writeSerializable.
     */
    public static class TeacherMember implements Serializable {
        private long participantId;
        private UserType type;
        private long lastReadMessageIndex;
        private boolean conversationHidden;

        public TeacherMember(long participantId, UserType type, long lastReadMessageIndex, boolean conversationHidden) {
            this.participantId = participantId;
            this.type = type;
            this.lastReadMessageIndex = lastReadMessageIndex;
            this.conversationHidden = conversationHidden;
        }

        public long getParticipantId() {
            return participantId;
        }

        public UserType getType() {
            return type;
        }

        public long getLastReadMessageIndex() {
            return lastReadMessageIndex;
        }

        public boolean isConversationHidden() {
            return conversationHidden;
        }
    }

    /**
     * Sorts ascending by childId alone, and guardians play no part in the order. Long.compare
     * avoids the overflow that subtracting two ids could cause.
     */
    public static class ChildrenMember implements Serializable, Comparable<ChildrenMember> {
        private long childId;
        private List<ChildGuardian> guardians;

        public ChildrenMember(long childId, List<ChildGuardian> guardians) {
            this.childId = childId;
            this.guardians = guardians;
        }

        public long getChildId() {
            return childId;
        }

        public List<ChildGuardian> getGuardians() {
            return guardians;
        }

        @Override
        public int compareTo(ChildrenMember childrenMember) {
            return Long.compare(childId, childrenMember.childId);
        }

        /**
         * Carries its own childId, so a guardian entry still names its child when it is taken out
         * of the list. It is fixed after construction.
         */
        public static class ChildGuardian implements Serializable {
            private long childId;
            private long participantId;
            private UserType type;
            private long lastReadMessageIndex;
            private boolean conversationHidden;

            public ChildGuardian(long childId, long participantId, UserType type, long lastReadMessageIndex, boolean conversationHidden) {
                this.childId = childId;
                this.participantId = participantId;
                this.type = type;
                this.lastReadMessageIndex = lastReadMessageIndex;
                this.conversationHidden = conversationHidden;
            }

            public long getChildId() {
                return childId;
            }

            public long getParticipantId() {
                return participantId;
            }

            public UserType getType() {
                return type;
            }

            public long getLastReadMessageIndex() {
                return lastReadMessageIndex;
            }

            public boolean isConversationHidden() {
                return conversationHidden;
            }
        }
    }

}
