/*
 * Builds the single-photo page's caption listing the children tagged on the picture. After the
 * inherited view is created, it takes the picture's tag list and swaps in the gallery activity's
 * tags when the activity's hash matches this picture. It then looks up each child's name through
 * ChildBusiness and shows the joined text, hiding the caption view when that text is empty.
 */
package com.lanravio.teacherapp.ui.picturegallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.ui.picturegallery.GalleryPictureFragment;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Fragment that holds a single photo.
 */
public class PictureFragment extends GalleryPictureFragment {

    private com.lanravio.common.ui.picturegallery.PictureGalleryActivity activity;
    private TextView taggedChildren;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        taggedChildren = v.findViewById(R.id.taggedChildren);

        activity = (com.lanravio.common.ui.picturegallery.PictureGalleryActivity) getActivity();

        StringBuilder sb = new StringBuilder();
        sb.append(getActivity().getString(R.string.ChildrenTaggedOnPicture));
        List<ChildTag> tags = ((GalleryPicture) picture).getChildTags();
        // For the picture whose hash the activity holds, the activity's tags replace the contents
        // of the list returned by getChildTags.
        if (picture.getHash().equals(activity.getPicureHash())) {
            tags.clear();
            tags.addAll(( activity).getTags());
        }
        // Tags whose child is not found are skipped, but the comma is decided by index, so a
        // skipped last tag leaves a trailing comma.
        for (int i = 0; i < tags.size(); i++) {
            Child child = ChildBusiness.getInstance().getChild(tags.get(i).getChildId());
            if (child != null) {
                sb.append(" ").append(child.getName());
                if (i < tags.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // Example: tags for A, B and C with C unknown give "<label> A, B,", and the trailing comma
        // is deleted to give "<label> A, B".
        if (sb.lastIndexOf(",") == sb.length() - 1) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        taggedChildren.setText(sb.toString());
        taggedChildren.setVisibility(TextUtils.isEmpty(taggedChildren.getText().toString()) ? View.GONE : View.VISIBLE);
        return v;
    }
}
