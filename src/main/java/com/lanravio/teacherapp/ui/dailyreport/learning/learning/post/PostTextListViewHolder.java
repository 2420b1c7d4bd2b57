/*
 * Binds one Curriculum inside a post row, showing its title in a row outlined in gray. When the
 * curriculum has a grade, a badge is shown whose border colour and text come from that grade. The
 * row's clear icon drops the grade and asks LearningFragment to remove the curriculum from the
 * post, while the badge's own clear icon only drops the grade and hides the badge.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.post;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningFragment;

public class PostTextListViewHolder extends BaseViewHolder<Curriculum> {
    private TextView progressText;
    private LinearLayout layout;
    private String gray = "#BBBBBB";
    private ImageView clear;

    private FrameLayout gradeProgressLayout;
    private LinearLayout gradeLayout;
    private GradientDrawable gradeBgColor;
    private ImageView clearGrade;
    private TextView gradeText;

    public PostTextListViewHolder(View view) {
        super(view);
        progressText = (TextView) view.findViewById(R.id.progressTextView);
        layout = (LinearLayout) view.findViewById(R.id.post_text_item);
        // Both backgrounds must be GradientDrawable shapes, since bind recolours their strokes;
        // any other drawable type makes these casts throw.
        bgColor = (GradientDrawable) layout.getBackground();
        clear = (ImageView) view.findViewById(R.id.imageClear);

        gradeProgressLayout = (FrameLayout) view.findViewById(R.id.gradeProgressLayout);
        gradeLayout = (LinearLayout) view.findViewById(R.id.gradeLayout);
        gradeBgColor = (GradientDrawable) gradeLayout.getBackground();
        clearGrade = (ImageView) view.findViewById(R.id.imageClearGrade);
        gradeText = (TextView) view.findViewById(R.id.gradeText);
    }

    @Override
    public void bind(final Curriculum item, final int position) {
        progressText.setText(item.getTitle());
        setStrokeColor(2, gray);

        // The grade badge is shown when the item has a grade and hidden otherwise, so a recycled
        // row never keeps the previous badge.
        if (item.getGrade() != null) {
            gradeProgressLayout.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // recognise.
            gradeBgColor.setStroke(2, Color.parseColor(item.getGrade().getColor()));
            gradeText.setText(item.getGrade().getTitle());
        } else {
            gradeProgressLayout.setVisibility(View.GONE);
        }

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grade is cleared on the item itself, so a later bind of this Curriculum also
                // hides the badge, even before the fragment removes it from the post.
                item.setGrade(null);
                gradeProgressLayout.setVisibility(View.GONE);
                LearningFragment.getInstance().removePostCurr(item);
            }
        });
        clearGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the grade is dropped here; the curriculum stays in the post.
                item.setGrade(null);
                gradeProgressLayout.setVisibility(View.GONE);
            }
        });
    }
}
