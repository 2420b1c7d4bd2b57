package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;

/**
 * An uploaded picture a learning post refers to by hash.
 */
public class PicturesDaily implements Serializable {

    private String format;
    private String hash;

    /**
     * Both values are fixed at construction; the hash is that of a picture already uploaded.
     */
    public PicturesDaily(String format, String hash) {
        this.format = format;
        this.hash = hash;
    }

    public String getFormat() {
        return format;
    }

    public String getHash() {
        return hash;
    }
}
