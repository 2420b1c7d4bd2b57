/*
 * Draws one child's attendance tile and keeps it in step with that child. setChild stores the
 * child, tags the tile with it, fills in name and picture and then calls refreshState.
 * refreshState derives the text style, picture filter, opacity and both marks from the child's
 * sign-in status, selected flag and nap flag. changeSelectionState reruns that same derivation, so
 * the flags must already be changed on the Child when it is called. Taps on the picture go to the
 * listener that ClickedPerson's setTouchListener installs.
 */
package com.lanravio.common.ui.personselection;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.R;
import com.lanravio.common.business.ChildHelper;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.utils.GlideUtils;

/**
 * Attendance tile of one child: picture, name, presence (bold blue when signed in, faded when
 * not), a nap mark and a selection mark. The tile is tagged with its Child.
 */
public class ChildAttendanceButton extends ClickedPerson {

    private Child child;
    private ImageView ivChildPicture;
    private TextView tvName;
    private View ivSelectionMark;
    private View ivNapMark;

    public ChildAttendanceButton(Context context) {
        super(context);
    }

    public ChildAttendanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildAttendanceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Attaching to this (true) makes the inflated layout the tile's own content; the four
        // lookups below depend on those ids being in it.
        LayoutInflater.from(getContext()).inflate(R.layout.button_child_attendance, this, true);
        ivChildPicture = (ImageView) findViewById(R.id.childPicture);
        tvName = (TextView) findViewById(R.id.childName);
        ivSelectionMark = findViewById(R.id.selectionMark);
        ivNapMark = findViewById(R.id.napMark);
        setTouchListener(ivChildPicture);
    }

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
        setTag(child);
        // The nickname wins unless it is null or empty; an empty nickname shows getName instead.
        tvName.setText(child.getNickname() != null && !child.getNickname().isEmpty() ? child.getNickname() : child.getName());
        if (child.getProfilePictureUrl() != null) {
            Glide.with(getContext()).load(child.getProfilePictureUrl()).bitmapTransform(GlideUtils.roundTransformation).into(ivChildPicture);
        } else {
            // Clearing cancels any load still pending for this view, and dropping the drawable
            // keeps a reused tile from showing another child's picture.
            Glide.clear(ivChildPicture);
            ivChildPicture.setImageDrawable(null);
        }
        refreshState();
    }

    /**
     * Redraws the selection mark after the child's selected flag was flipped.
     */
    public void changeSelectionState() {
        refreshState();
    }

    /**
     * A short fade that marks a sign-in, sign-out or nap change on the tile.
     */
    public void launchAnimation() {
        // Fades the whole tile from 30% to full opacity over 500 ms; afterwards the tile is drawn
        // as refreshState left it.
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(500);
        startAnimation(animation);
    }

    private void refreshState() {
        // The filter is reset first so that a previous greyscale or selection tint never lingers;
        // each branch below then sets only what applies.
        ivChildPicture.clearColorFilter();
        int alpha = 255;
        // Any status other than SIGNED_IN counts as absent: grey normal text, a desaturated
        // picture and alpha 119 of 255, about 47% opacity.
        if (ChildHelper.getStatus(child) == ChildHelper.SIGNED_IN) {
            tvName.setTextColor(getResources().getColor(R.color.kindieblue));
            tvName.setTypeface(null, Typeface.BOLD);
        } else {
            tvName.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
            tvName.setTypeface(null, Typeface.NORMAL);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            ivChildPicture.setColorFilter(new ColorMatrixColorFilter(matrix));
            alpha = 119;
        }
        // Selection overrides absence: the tint replaces the greyscale filter and alpha goes back
        // to 255, so a selected signed-out child shows a full-opacity tinted picture with normal
        // grey text.
        if (child.isSelected()) {
            ivChildPicture.setColorFilter(getResources().getColor(R.color.selectedfilter));
            ivSelectionMark.setVisibility(VISIBLE);
            alpha = 255;
        } else {
            ivSelectionMark.setVisibility(GONE);
        }
        ivNapMark.setVisibility(child.isNapping() ? VISIBLE : GONE);
        ivChildPicture.setImageAlpha(alpha);
    }
}
