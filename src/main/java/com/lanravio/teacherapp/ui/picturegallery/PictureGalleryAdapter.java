package com.lanravio.teacherapp.ui.picturegallery;

import androidx.fragment.app.FragmentActivity;

import com.lanravio.common.ui.picturegallery.GalleryPictureFragment;

public class PictureGalleryAdapter extends com.lanravio.common.ui.picturegallery.PictureGalleryAdapter {

    public PictureGalleryAdapter(FragmentActivity activity) {
        super(activity);
    }

    public PictureGalleryAdapter(FragmentActivity activity, String blurringChild) {
        super(activity, blurringChild);
    }

    @Override
    public GalleryPictureFragment getItem(int i) {
        GalleryPictureFragment fragment = new PictureFragment();
        // A null blurringChild adds nothing to the URL.
        String blurr = blurringChild != null ? blurringChild : "";
        String url = pictures.get(i).getUrl();
        if (url == null || !url.endsWith(blurr)) {
            url = url + blurr;
        }
        // The suffix is written back into the shared picture, so it is appended only when the
        // URL does not already end with it, e.g. "a.jpg" becomes "a.jpgX" and stays so.
        pictures.get(i).setUrl(url);
        fragment.setPicture(pictures.get(i));
        return fragment;
    }

}
