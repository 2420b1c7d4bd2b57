package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * A file slot reserved on the server: the bytes are PUT to uploadUrl, then the id is sent as
 * pendingFileId.
 */
public class PendingFile implements Serializable {

    /**
     * No setters and no constructor, so both values are filled only when read from the server's
     * JSON.
     */
    private String id;
    private String uploadUrl;

    public String getId() {
        return id;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
