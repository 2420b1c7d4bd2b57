/*
 * Holds the hash and format of a created picture. With no constructor arguments, both start null
 * until the setters or a reader fill them.
 */
package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;

/**
 * A picture the server created from an uploaded file.
 */
public class ResponseDailyPicture implements Serializable {

    private String hash;
    private String format;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
