package com.lanravio.common.ui.gallery;

import java.io.Serializable;

/**
 * One picture or video of a learning post as the album screens show it. Serializable, because it
 * travels in Intent extras alone and in lists; position is the page to open in the pager.
 */
public class AttachmentLearningAlbum implements Serializable {

    /**
     * Every field must stay a Serializable type so the object can travel in extras and Bundles.
     */
    private String url;
    private String format;
    private String previewURL;
    private String caption;
    /**
     * Defaults to 0, the first page, until setPosition is called.
     */
    private int position;

    public AttachmentLearningAlbum(String url, String format) {
        this.url = url;
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
