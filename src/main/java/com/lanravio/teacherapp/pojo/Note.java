/*
 * Serializable value holder for a note whose identity rests only on its numeric id.
 */
package com.lanravio.teacherapp.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A teacher's note about a child; a new note has id 0 until the server gives it one.
 */
public class Note implements Serializable {

    private int id;
    private String title;
    private String text;
    /**
     * authorTeacherId is a boxed Long, so the author may be absent (null). childId, a primitive,
     * defaults to 0 instead.
     */
    private Long authorTeacherId;
    private long childId;
    private DateTime creationDate;
    private DateTime modificationDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getAuthorTeacherId() {
        return authorTeacherId;
    }

    public void setAuthorTeacherId(Long authorTeacherId) {
        this.authorTeacherId = authorTeacherId;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public void setModificationDate(DateTime modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Notes are equal when they have the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only id is compared, so two notes with different titles or text but the same id are
        // equal. Two unsaved notes, both with id 0, are also equal, so a HashSet keeps just one of
        // them.
        return id == ((Note) o).id;
    }

    @Override
    public int hashCode() {
        // Returning id itself keeps hashCode consistent with equals: equal ids give equal hashes.
        return id;
    }
}
