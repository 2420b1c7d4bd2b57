package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * Someone who can be shown and selected in a person list: a child, a teacher or a conversation
 * party. getListName is the text of the list entry.
 */
public abstract class Person implements Serializable {

    protected long id;
    protected String name;
    protected String profilePictureUrl;
    /**
     * Selection state is kept on the object and, not being transient, is serialized with it, so
     * copies keep it.
     */
    protected boolean selected;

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

    /**
     * Returns name here; subclasses can override it to show other text, so use getName where the
     * plain name is meant.
     */
    public String getListName() {
        return name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
