/*
 * Binds the parts every curriculum row shares: the item text, the daily-check and next-level
 * icons, a rounded highlight drawable, an assessment button and a grade badge. The constructor
 * looks up the views once and prepares the drawables. bind then decides for the current item
 * whether the grade badge or the assessment button shows, so after bind at most one of them is
 * visible. Subclasses call super.bind first and then style the text and background through the
 * protected fields.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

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

public abstract class BaseLearningViewHolder<Entity extends Curriculum> extends BaseViewHolder<Entity> {
    protected TextView itemText;
    protected ImageView dailyCheck;
    protected ImageView nextLvl;
    protected FrameLayout layout;
    protected GradientDrawable selectedItem;
    protected ImageView assessmentButton;

    // Grade view items
    protected FrameLayout gradeView;
    protected LinearLayout gradeLayout;
    protected GradientDrawable gradeBgColor;
    protected TextView gradeText;
    protected ImageView imageClearGrade;

    /**
     * Replaces the '#' of a six-digit colour to add an alpha byte, so "#51c0e1" becomes
     * "#8c51c0e1", a semi-transparent fill.
     */
    protected String backgroundAlpha = "#8c";

    public BaseLearningViewHolder(View itemView) {
        super(itemView);
        itemText = itemView.findViewById(R.id.messageTextView);
        dailyCheck = itemView.findViewById(R.id.dailyCheck);
        nextLvl = itemView.findViewById(R.id.next_lvl);
        nextLvl.setImageResource(R.drawable.ic_have_next_lvl);
        layout = itemView.findViewById(R.id.achievementLayout);
        // The achievementLayout background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        bgColor = (GradientDrawable) layout.getBackground();
        bgColor.setColor(Color.WHITE);
        // Built once per holder as a rectangle with 30px corners; subclasses set its fill when a
        // row is checked.
        selectedItem = new GradientDrawable();
        selectedItem.setShape(GradientDrawable.RECTANGLE);
        selectedItem.setCornerRadius(30);

        assessmentButton = itemView.findViewById(R.id.assessmentButton);

        gradeLayout = itemView.findViewById(R.id.gradeLayout);
        // The gradeLayout background must also be a GradientDrawable, and bind recolours it on
        // every call.
        gradeBgColor = (GradientDrawable) gradeLayout.getBackground();
        gradeText = itemView.findViewById(R.id.gradeTextView);
        gradeView = itemView.findViewById(R.id.gradeItemLayout);
        imageClearGrade = itemView.findViewById(R.id.imageClearGrade);
    }

    @Override
    public void bind(final Entity item, int position) {
        if (gradeView.getVisibility() == View.VISIBLE) {
            assessmentButton.setVisibility(View.GONE);
        } else {
            assessmentButton.setVisibility(item.isChecked() && (item.getAssessment() != null) ? View.VISIBLE : View.GONE);
        }

        // A graded item shows the badge and hides the assessment button. The fill is the grade
        // colour at alpha 0x8c with a 3px stroke at full colour. The colour must be "#RRGGBB",
        // since an eight-digit value would become ten digits and Color.parseColor would throw
        // IllegalArgumentException.
        if (item.getGrade() != null) {
            String color = item.getGrade().getColor().replace("#", backgroundAlpha);

            assessmentButton.setVisibility(View.GONE);
            gradeView.setVisibility(View.VISIBLE);
            gradeBgColor.setColor(Color.parseColor(color));
            gradeBgColor.setStroke(3, Color.parseColor(item.getGrade().getColor()));
            gradeText.setText(item.getGrade().getTitle());
        } else {
            gradeView.setVisibility(View.GONE);
            assessmentButton.setVisibility(item.isChecked() && (item.getAssessment() != null) ? View.VISIBLE : View.GONE);
            gradeBgColor.setColor(Color.WHITE);
        }

        // The listener is replaced on each bind so it acts on the current item. It shows the
        // assessment button without the checked/assessment test used above, and the next bind
        // applies that test again.
        imageClearGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setGrade(null);
                gradeView.setVisibility(View.GONE);
                assessmentButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
