package com.lanravio.common.pojo;

import java.util.List;

import org.joda.time.DateTime;

/**
 * An album picture shown in a child's journal, at the time it was last changed.
 */
public class JournalGalleryPicture extends GalleryPicture {

    /**
     * Both stay null until set.
     */
    private DateTime created;
    private DateTime modified;

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public DateTime getModified() {
        return modified;
    }

    public void setModified(DateTime modified) {
        this.modified = modified;
    }

    /**
     * The tagged children, the same list as getChildTags.
     */
    public void setChildren(List<ChildTag> children) {
        // Both setters store one field, so a later call of either replaces what the other set.
        setChildTags(children);
    }
}
