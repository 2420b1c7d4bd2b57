/*
 * Adds to PaginatedResource's next-page link a final picture list that starts empty rather than
 * null.
 */
package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of album pictures.
 */
public class PictureList extends PaginatedResource {

    private final List<GalleryPicture> pictures = new ArrayList<>();

    public List<GalleryPicture> getPictures() {
        return pictures;
    }
}
