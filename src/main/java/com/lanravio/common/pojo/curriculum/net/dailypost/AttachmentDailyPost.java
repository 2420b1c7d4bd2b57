package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;

/**
 * A video of a published learning post.
 */
public class AttachmentDailyPost implements Serializable {

    /**
     * There are no setters; both fields are filled when a post is read.
     */
    private String url;
    private String format;

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }
}
