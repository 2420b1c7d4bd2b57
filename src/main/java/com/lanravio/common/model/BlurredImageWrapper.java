package com.lanravio.common.model;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * The full-size image behind a blurred preview; Parceler writes the public field directly.
 */
@Parcel
public class BlurredImageWrapper implements Serializable {

    public String url;

    /**
     * The wrapper's read calls this no-argument constructor and then sets url.
     */
    public BlurredImageWrapper() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
