/*
 * Holds the fields every picture type shares: hash, url, format and caption. Each is a plain
 * String with a getter and a setter and is not checked. Subclasses such as GalleryPicture add
 * their own fields on top of these.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * What every picture shown in a picture gallery has: its hash, format, url and caption.
 */
public abstract class AbstractPicture implements Serializable {

    private String hash;
    private String url;
    private String format;
    private String caption;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
