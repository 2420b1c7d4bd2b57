package com.lanravio.common.pojo;

import java.io.File;

/**
 * A photo or video added to a learning post: a local file (camera or gallery) or an album picture
 * already on the server, known by its url and hash. type says where it comes from.
 */
public class LearningMediaItem {

    /**
     * type and format are fixed at construction; only caption can change afterwards.
     */
    private final String type;
    private final String format;
    private File file;
    private String url;
    private String hash;
    private String caption;

    /**
     * For a local file; url and hash stay null.
     */
    public LearningMediaItem(String type, String format, File file) {
        this.type = type;
        this.format = format;
        this.file = file;
    }

    /**
     * For an album picture already on the server; file stays null.
     */
    public LearningMediaItem(String type, String format, String url, String hash) {
        this.type = type;
        this.format = format;
        this.url = url;
        this.hash = hash;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
