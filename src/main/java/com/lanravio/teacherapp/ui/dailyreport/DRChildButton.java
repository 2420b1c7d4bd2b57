/*
 * Shows one child as a tile. initViews inflates button_dr_child into this view and finds its
 * parts, and setChild then fills them, so setChild needs the views initViews found. The picture
 * gets the touch handling that setTouchListener sets up in the parent class.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.personselection.ClickedPerson;
import com.lanravio.teacherapp.R;

/**
 * A child's tile in the daily report grid: picture, nickname and a mark while the child is
 * selected. Its tag is the Child.
 */
public class DRChildButton extends ClickedPerson {

    private Child child;
    private ImageView ivPersonPicture;
    private TextView tvName;
    private ImageView ivSelectionMark;

    public DRChildButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        inflate(getContext(), R.layout.button_dr_child, this);
        ivPersonPicture = findViewById(R.id.ivPersonPicture);
        tvName = findViewById(R.id.tvName);
        ivSelectionMark = findViewById(R.id.ivSelectionMark);
        setTouchListener(ivPersonPicture);
    }

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
        // The tag carries the Child too, so code holding only the view can reach it.
        setTag(child);
        tvName.setText(child.getNickname());
        // INVISIBLE rather than GONE keeps the mark's space, so a tile's layout is the same
        // whether or not the child is selected.
        ivSelectionMark.setVisibility(child.isSelected() ? VISIBLE : INVISIBLE);
        // Glide shows the placeholder while the profile picture loads.
        Glide.with(getContext()).load(child.getProfilePictureUrl()).placeholder(R.drawable.ic_child_placeholder).into(ivPersonPicture);
    }
}
