/*
 * Links one child to one picture through childId and pictureId. It keeps the tagged rectangle as
 * x, y, width and height ints, plus a list of carer ids. carerIds has a setter but no getter in
 * this class.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A child tagged on a picture; x, y, width and height give the tagged region, 0 when none.
 */
public class ChildTag implements Serializable {

    private long childId;
    private long pictureId;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * setCarerIds stores the passed list itself; the field is null until set.
     */
    private List<Long> carerIds;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public long getPictureId() {
        return pictureId;
    }

    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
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

    public void setCarerIds(List<Long> carerIds) {
        this.carerIds = carerIds;
    }
}
