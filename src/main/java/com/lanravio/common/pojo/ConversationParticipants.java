/*
 * Holds the children and the teachers of one conversation as two mutable lists, stored and
 * returned exactly as passed in.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

public class ConversationParticipants implements Serializable {

    private List<ConversationChildren> children;
    private List<ConversationTeacher> teachers;

    /**
     * Either list may be null, since the constructor does not check its arguments.
     */
    public ConversationParticipants(List<ConversationChildren> children, List<ConversationTeacher> teachers) {
        this.children = children;
        this.teachers = teachers;
    }

    public List<ConversationChildren> getChildren() {
        return children;
    }

    public void setChildren(List<ConversationChildren> children) {
        this.children = children;
    }

    public List<ConversationTeacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<ConversationTeacher> teachers) {
        this.teachers = teachers;
    }
}
