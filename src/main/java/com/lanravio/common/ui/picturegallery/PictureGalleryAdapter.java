/*
 * Builds one GalleryPictureFragment per page from the shared current picture list, appending an
 * optional suffix to each picture's URL before the page loads it.
 */
package com.lanravio.common.ui.picturegallery;

import androidx.fragment.app.FragmentActivity;

import com.lanravio.common.business.PicturesBusiness;

public class PictureGalleryAdapter extends AbstractPictureGalleryAdapter {
    protected String blurringChild;

    public PictureGalleryAdapter( FragmentActivity activity ) {
        super(activity);
    }

    public PictureGalleryAdapter( FragmentActivity activity, String blurringChild ) {
        this(activity);
        this.blurringChild = blurringChild;
    }

    @Override
    public void notifyDataSetChanged() {
        // When there is no current list, the previous pictures stay in place before the pager is
        // told to refresh.
        if (PicturesBusiness.getInstance().getCurrentPictureList() != null) {
            pictures = PicturesBusiness.getInstance().getCurrentPictureList().getPictures();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public GalleryPictureFragment getItem( int position ) {
        GalleryPictureFragment item = new GalleryPictureFragment();

        // With suffix "_b" and URL "a.jpg", the result is "a.jpg_b"; a later call for that page
        // sees the ending and leaves the URL unchanged. Without a suffix, the URL is kept as it
        // is.
        String blurredUrl = (blurringChild == null) ? "" : blurringChild;
        String url = pictures.get( position ).getUrl();
        String fullurl = (url != null && url.endsWith( blurredUrl )) ? url : url + blurredUrl;
        // This writes the suffixed URL back into the shared picture; the suffix is only appended
        // when the URL does not already end with it.
        pictures.get( position ).setUrl( fullurl );

        item.setPicture( pictures.get( position ) );
        return item;
    }
}
