package com.lanravio.teacherapp.pojo;

import com.lanravio.common.pojo.GalleryPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * The first few pictures of an album, shown as its preview.
 */
public class AlbumPictureModel {

    /**
     * Final and never null; callers fill it through getPictures().
     */
    private final List<GalleryPicture> pictures = new ArrayList<>();

    public List<GalleryPicture> getPictures() {
        return pictures;
    }
}
