package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * A link to an outside resource shown in the settings or on a child's profile.
 */
public class LinksResources implements Serializable {

    /**
     * Kept as a string; it is not checked or parsed as a URI here.
     */
    private String uri;
    private String description;
    private String accessLevel;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }
}
