package com.lanravio.common.pojo.event;

import java.io.Serializable;

/**
 * A profile picture; url is the picture to show.
 */
public class ProfilePicture implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the picture to show; the url is not checked.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
