package com.lanravio.teacherapp.pojo;

import org.parceler.Parcel;

/**
 * An album of the album screen: all pictures (id ALL_ID), the pictures of a group (type
 * TYPE_GROUP), or those of a teacher (type TYPE_TEACHER). Parceler writes the public fields
 * directly.
 */
@Parcel
public class AlbumCategory {

    /**
     * ALL_ID means all pictures; type is then not looked at.
     */
    public static final long ALL_ID = -1L;
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_GROUP = 2;

    public long id;
    public String name;
    public int type;

    /**
     * Needed by AlbumCategory$$Parcelable.read, which creates an empty instance and fills the
     * fields.
     */
    public AlbumCategory() {

    }

    /**
     * There is no equals or hashCode, so as a map key two categories with the same id are
     * different keys.
     */
    public AlbumCategory(long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
