package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;

/**
 * A photo or video of a saved learning post.
 */
public class MediaItem implements Serializable {

    /**
     * format is a plain string, and no value is checked here.
     */
    private String format;
    private String url;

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
