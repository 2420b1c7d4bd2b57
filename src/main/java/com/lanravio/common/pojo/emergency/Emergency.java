package com.lanravio.common.pojo.emergency;

import java.io.Serializable;

/**
 * An emergency message shown to every user until it is deleted.
 */
public class Emergency implements Serializable {

    /**
     * The id tells one message from another; text is what every user sees.
     */
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
