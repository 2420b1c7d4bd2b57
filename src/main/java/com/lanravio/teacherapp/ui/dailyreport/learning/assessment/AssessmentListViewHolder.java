/*
 * Renders one Grade row: the title goes into messageTextView, and the grade's color becomes the
 * stroke of the row's background.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.assessment;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.pojo.curriculum.Grade;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class AssessmentListViewHolder extends BaseViewHolder<Grade> {

    private LinearLayout layout;
    private TextView view;

    public AssessmentListViewHolder(View itemView) {
        super(itemView);

        view = itemView.findViewById(R.id.messageTextView);

        layout = itemView.findViewById(R.id.assessmentLayout);

        // The inherited bgColor field keeps the row background. The cast requires
        // assessmentLayout's background to be a GradientDrawable; any other drawable throws
        // ClassCastException here.
        bgColor = (GradientDrawable) layout.getBackground();

    }

    @Override
    public void bind(Grade item, int position) {
        view.setText(item.getTitle());

        // Each bind sets the stroke again, so a recycled row never keeps a previous grade's color.
        setStrokeColor(item.getColor());
    }
}
