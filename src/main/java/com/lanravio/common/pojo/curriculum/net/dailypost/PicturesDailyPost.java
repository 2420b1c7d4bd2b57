/*
 * Holds the full-size url, a separate preview url, the format and the caption of one post picture.
 * There are no setters or constructor parameters, so these fields are only read here.
 */
package com.lanravio.common.pojo.curriculum.net.dailypost;

import java.io.Serializable;

/**
 * A picture of a published learning post.
 */
public class PicturesDailyPost implements Serializable {

    private String url;
    private String previewURL;
    private String format;
    private String caption;

    public String getUrl() {
        return url;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getFormat() {
        return format;
    }

    public String getCaption() {
        return caption;
    }
}
