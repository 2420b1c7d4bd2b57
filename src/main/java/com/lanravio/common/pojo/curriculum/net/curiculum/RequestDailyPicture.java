/*
 * Carries one picture to be created from an earlier upload: its format, the pending file id, a
 * caption and the children tagged in it. Every field is set only by the constructor and read
 * through getters.
 */
package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;
import java.util.List;

/**
 * A picture to create from an uploaded file, tagged with children.
 */
public class RequestDailyPicture implements Serializable {

    private String format;
    private String pendingFileId;
    private String caption;
    private List<DailyChild> children;

    public RequestDailyPicture(String format, String pendingFileId, String caption, List<DailyChild> children) {
        this.format = format;
        this.pendingFileId = pendingFileId;
        this.caption = caption;
        // The list is kept as passed rather than copied, so later changes to the caller's list
        // show through getChildren.
        this.children = children;
    }

    public String getFormat() {
        return format;
    }

    public String getPendingFileId() {
        return pendingFileId;
    }

    public String getCaption() {
        return caption;
    }

    public List<DailyChild> getChildren() {
        return children;
    }
}
