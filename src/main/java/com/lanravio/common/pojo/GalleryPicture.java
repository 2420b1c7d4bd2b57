package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * An album picture; link is its own URL on the server, previewURL a smaller copy, and childTags
 * the children tagged on it.
 */
public class GalleryPicture extends AbstractPicture {

    private String previewURL;
    /**
     * Width and height are 0 until set.
     */
    private int width;
    private int height;
    private String link;
    /**
     * Starts empty, so a picture without tags gives an empty list. setChildTags replaces the list
     * rather than copying it.
     */
    private List<ChildTag> childTags = new ArrayList<>();

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<ChildTag> getChildTags() {
        return childTags;
    }

    public void setChildTags(List<ChildTag> childTags) {
        this.childTags = childTags;
    }
}
