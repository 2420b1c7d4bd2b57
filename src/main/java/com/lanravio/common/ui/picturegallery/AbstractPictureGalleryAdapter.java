package com.lanravio.common.ui.picturegallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanravio.common.pojo.GalleryPicture;

import java.util.List;

/**
 * Pager adapter of the full-screen picture gallery: one page per picture. Subclasses build the
 * page fragments and may reload the list in notifyDataSetChanged.
 */
public abstract class AbstractPictureGalleryAdapter extends FragmentStatePagerAdapter {

    protected List<GalleryPicture> pictures;

    public AbstractPictureGalleryAdapter(FragmentActivity activity) {
        // Only the visible page is resumed. Its neighbours stay started but not resumed.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Goes through notifyDataSetChanged, so a subclass that reloads there has the last word.
     */
    public void setPictures(List<GalleryPicture> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public abstract Fragment getItem(int position);

    @Override
    public int getCount() {
        // Before setPictures, or with a null list, the gallery has no pages.
        return pictures == null ? 0 : pictures.size();
    }

    /**
     * Pages are rebuilt on every change, so a deleted picture's page does not stay on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
