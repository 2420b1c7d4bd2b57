/*
 * Adds caption handling to the base picture page. A non-empty caption is shown and an empty one
 * hides the view. The tagged-children line is shown only when it already holds text.
 */
package com.lanravio.common.ui.picturegallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.GalleryPicture;

public class GalleryPictureFragment extends AbstractPictureFragment {

    public GalleryPictureFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Caption visibility is set only when a picture exists; without one, the layout's default
        // remains.
        if (picture != null) {
            if (!TextUtils.isEmpty(picture.getCaption())) {
                caption.setText(((GalleryPicture) picture).getCaption());
                caption.setVisibility(View.VISIBLE);
            } else {
                caption.setVisibility(View.GONE);
            }
        }

        // The layout may lack this view, so it is checked before use.
        TextView taggedChildren = (TextView) v.findViewById(R.id.taggedChildren);

        if (taggedChildren != null) {
            taggedChildren.setVisibility(TextUtils.isEmpty(taggedChildren.getText().toString()) ? View.GONE : View.VISIBLE);
        }

        return v;
    }
}
