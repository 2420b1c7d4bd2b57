package com.lanravio.common.model;

import com.lanravio.common.pojo.JournalPostPicture;

import java.util.List;

/**
 * The pictures of one journal post, shown as one row under the post; id is the post's id.
 */
public class JournalPictureWrapper {

    private final long id;
    private final List<JournalPostPicture> pictures;

    public JournalPictureWrapper(long id, List<JournalPostPicture> pictures) {
        this.id = id;
        // The list is kept as given, not copied.
        this.pictures = pictures;
    }

    public long getId() {
        return id;
    }

    public List<JournalPostPicture> getPictures() {
        return pictures;
    }

    /**
     * The number of pictures, which picks the row layout.
     */
    public int getNbPictures() {
        // A null list throws NullPointerException here.
        return pictures.size();
    }
}
