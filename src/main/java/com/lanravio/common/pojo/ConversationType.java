/*
 * Resolves the members listed in a conversation against richer participant data, and answers
 * lookup questions about them. The findChildren and findTeachers variants walk the members in
 * order and match each one by id. They look first in the participant lists, then in the family's
 * children where a list is given, and last at the InfoProvider's current child or teacher. The
 * find helpers are linear searches that return the first match or null, and the guardian methods
 * cross-check a child's guardians against the conversation's entry for that child. All methods are
 * static and keep no state.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.InfoProvider;
import com.lanravio.common.pojo.event.ProfilePicture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ConversationType {
    NONE, GROUP, FAMILY;

    /**
     * Same as the four-argument form with keepOnlyOne set to false.
     */
    public static List<ConversationChildren> findChildren(InfoProvider info, Conversation.Members conversationMembers, ConversationParticipants participants) {
        return findChildren(info, conversationMembers, participants, false);
    }
    /**
     * keepOnlyOne is only passed on to getCurrentChildren. For example, with members holding child
     * ids 4 and 9, where only 4 is a participant and the current child has id 9, the result is the
     * participant entry followed by the current child.
     */
    public static List<ConversationChildren> findChildren(InfoProvider info, Conversation.Members conversationMembers, ConversationParticipants participants, boolean keepOnlyOne) {
        List<ConversationChildren> children = new ArrayList<>();
        for (Conversation.ChildrenMember member : conversationMembers.getChildren()) {
            ConversationChildren child = findChild(member, participants.getChildren());
            // fall back to the current child when it is not among the participants
            if (child == null) {
                ConversationChildren cch = info.getCurrentChildren(keepOnlyOne);
                if (cch != null && member.getChildId() == cch.getChildId())
                    child = cch;
            }
            // Added even when null, so the result has one slot per member, in member order.
            children.add(child);
        }
        return children;
    }

    /**
     * The argument order differs from the five-argument form, where familyChildren comes after
     * participants; keepOnlyOne is false.
     */
    public static List<ConversationChildren> findChildren(InfoProvider info, Conversation.Members conversationMembers, List<Child> familyChildren, ConversationParticipants participants) {
        return findChildren(info, conversationMembers, participants, familyChildren, false);
    }

    /**
     * Unlike the overload without family children, unmatched members are skipped rather than added
     * as null, so the result can be shorter than the member list. familyChildren must not be null,
     * because findFamilyChild iterates it without a check.
     */
    public static List<ConversationChildren> findChildren(InfoProvider info, Conversation.Members conversationMembers, ConversationParticipants participants, List<Child> familyChildren, boolean keepOnlyOne) {
        List<ConversationChildren> children = new ArrayList<>();
        for (Conversation.ChildrenMember member : conversationMembers.getChildren()) {
            ConversationChildren child = findChild(member, participants.getChildren());
            if (child == null) {
                // Family children are consulted only for members missing from the participants,
                // and before the current child is tried.
                Child familyChild = findFamilyChild(member, familyChildren);

                if (familyChild == null) {
                    ConversationChildren cch = info.getCurrentChildren(keepOnlyOne);
                    if (cch != null && member.getChildId() == cch.getChildId())
                        children.add(cch);
                } else { // transform Child into ConversationChildren
                    // The new entry takes its picture URL, name, id and group id from the Child,
                    // and null for the second and fourth constructor arguments.
                    ProfilePicture profilePicture = new ProfilePicture();
                    profilePicture.setUrl(familyChild.getProfilePictureUrl());
                    children.add(new ConversationChildren(profilePicture, null, familyChild.getName(), null, familyChild.getId(), familyChild.getGroupId()));
                }
            } else {
                children.add(child);
            }
        }

        return children;
    }

    /**
     * Matches teachers by participant id rather than child id, and an unmatched member still takes
     * a null slot.
     */
    public static List<ConversationTeacher> findTeachers(InfoProvider info, Conversation.Members conversationMembers, ConversationParticipants participants) {
        List<ConversationTeacher> teachers = new ArrayList<>();
        for (Conversation.TeacherMember member : conversationMembers.getTeachers()) {
            ConversationTeacher teacher = findTeacher(member, participants.getTeachers());
            // fall back to the current teacher when it is not among the participants
            if (teacher == null) {
                ConversationTeacher ct = info.getCurrentTeacher();
                if (ct != null && member.getParticipantId() == ct.getParticipantId())
                    teacher = ct;
            }
            teachers.add(teacher);
        }
        return teachers;
    }

    /**
     * A null list is treated as empty; with duplicate ids the first one in list order wins.
     */
    public static ConversationChildren findChild(Conversation.ChildrenMember member, List<ConversationChildren> children) {
        if (children == null)
            return null;
        for (ConversationChildren c : children) {
            if (c.getChildId() == member.getChildId())
                return c;
        }
        return null;
    }

    /**
     * Matches Child.getId against the member's child id; a null list throws NullPointerException.
     */
    public static Child findFamilyChild(Conversation.ChildrenMember member, List<Child> children) {
        for (Child c : children) {
            if (c.getId() == member.getChildId())
                return c;
        }
        return null;
    }

    public static ConversationTeacher findTeacher(Conversation.TeacherMember member, List<ConversationTeacher> teachers) {
        if (teachers == null)
            return null;
        for (ConversationTeacher t : teachers) {
            if (t.getParticipantId() == member.getParticipantId())
                return t;
        }
        return null;
    }

    /**
     * Reverse lookup from a resolved child to its member entry by child id; returns null when the
     * child is not a member.
     */
    public static Conversation.ChildrenMember findChildrenMember(Conversation.Members members, ConversationChildren children) {
        for (Conversation.ChildrenMember m : members.getChildren()) {
            if (m.getChildId() == children.getChildId())
                return m;
        }
        return null;
    }

    /**
     * Searches the resolved child's own guardian list for the member guardian's participant id.
     */
    public static ConversationGuardian findGuardian(Conversation.ChildrenMember.ChildGuardian guardian, ConversationChildren children) {
        if (children.getGuardians() == null)
            return null;
        for (ConversationGuardian g : children.getGuardians())
            if (guardian.getParticipantId() == g.getParticipantId())
                return g;
        return null;
    }

    /**
     * Keeps only the guardians present both in the conversation's entry for the child and in the
     * child's own guardian data, in the conversation's order. For example, conversation guardians
     * 11 and 12, with the child listing 12 and 13, yield just 12. A null child, or a child that is
     * not a member, gives an empty list.
     */
    public static List<ConversationGuardian> filterGuardiansByConversation(Conversation.Members members, ConversationChildren children) {
        List<ConversationGuardian> guardians = new ArrayList<>();
        if (children == null) {
            return guardians;
        }
        Conversation.ChildrenMember childrenEntry = findChildrenMember(members, children);
        if (childrenEntry != null) {
            for (Conversation.ChildrenMember.ChildGuardian guardian : childrenEntry.getGuardians()) {
                ConversationGuardian g = findGuardian(guardian, children);
                if (g != null)
                    guardians.add(g);
            }
        }
        return guardians;
    }

    /**
     * The set keeps a member once even when the id appears more than once among its guardians, and
     * the returned order follows the HashSet, not the member order.
     */
    public static List<Conversation.ChildrenMember> getGuardianChildForConversation(Conversation conversation, long id) {
        Set<Conversation.ChildrenMember> children = new HashSet<>();
        for (Conversation.ChildrenMember child : conversation.getMembers().getChildren()) {
            for (Conversation.ChildrenMember.ChildGuardian guardian : child.getGuardians()) {
                if (guardian.getParticipantId() == id)
                    children.add(child);
            }
        }
        return new ArrayList<>(children);
    }

}
