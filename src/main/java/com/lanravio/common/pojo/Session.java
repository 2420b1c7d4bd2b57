/*
 * Holds the signed-in user's session: email, display name, user type and two links, one to the
 * kindergarten and one to the user. Values are stored and returned as given, with no checks.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * The current login session; selfLink is the URL of the signed-in teacher or carer.
 */
public class Session implements Serializable {

    private String email;
    private String name;
    /**
     * A plain String, not the UserType enum that Message.Author uses.
     */
    private String type;
    private String kindergartenLink;
    private String selfLink;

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

    public void setKindergartenLink(String kindergartenLink) {
        this.kindergartenLink = kindergartenLink;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public void setSelfLink(String selfLink) {
        this.selfLink = selfLink;
    }
}
