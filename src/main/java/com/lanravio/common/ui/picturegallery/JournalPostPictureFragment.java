/*
 * Like the gallery page but for journal post pictures: the caption is shown when non-empty, and
 * the tagged-children view is always hidden.
 */
package com.lanravio.common.ui.picturegallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravio.common.R;
import com.lanravio.common.pojo.JournalPostPicture;

public class JournalPostPictureFragment extends AbstractPictureFragment {

    public JournalPostPictureFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (picture != null) {
            if (!TextUtils.isEmpty(picture.getCaption())) {
                // The cast requires setPicture to have been given a JournalPostPicture whenever
                // the caption is non-empty.
                caption.setText(((JournalPostPicture) picture).getCaption());
                caption.setVisibility(View.VISIBLE);
            } else {
                caption.setVisibility(View.GONE);
            }
        }

        v.findViewById(R.id.taggedChildren).setVisibility(View.GONE);

        return v;
    }
}
