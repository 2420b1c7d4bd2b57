/*
 * Holds one album picture as its hash, format and URL, three strings stored and returned as given.
 */
package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;

/**
 * An album picture picked for a message or a learning post.
 */
public class PictureGallery implements Serializable {

    /**
     * None of the three is checked; each stays null until its setter is called.
     */
    private String hash;
    private String format;
    private String url;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
