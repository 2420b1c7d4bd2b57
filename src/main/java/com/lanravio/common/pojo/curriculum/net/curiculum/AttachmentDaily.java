package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;

/**
 * An uploaded video a learning post refers to by its pending file id.
 */
public class AttachmentDaily implements Serializable {

    private String filename;
    private String pendingFileId;
    private String format;

    /**
     * pendingFileId is the id of a PendingFile whose bytes were already PUT to its uploadUrl;
     * there are no setters, so all three values are fixed here.
     */
    public AttachmentDaily(String filename, String pendingFileId, String format) {
        this.filename = filename;
        this.pendingFileId = pendingFileId;
        this.format = format;
    }

    public String getFilename() {
        return filename;
    }

    public String getPendingFileId() {
        return pendingFileId;
    }

    public String getFormat() {
        return format;
    }
}
