package com.lanravio.common.ui.journal.post;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanravio.common.R;
import com.lanravio.common.pojo.curriculum.net.dailypost.ObjectivesLearning;
import com.lanravio.common.ui.journal.base.BaseViewHolder;

/**
 * Row for one objective: its text in a grey-stroked box, plus an optional grade badge.
 */
public class PostTextListViewHolder extends BaseViewHolder<ObjectivesLearning> {


    private TextView postTextView;
    private LinearLayout layout;
    private TextView gradeTextView;
    private LinearLayout gradeLayout;

    public PostTextListViewHolder(@NonNull View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.post_text_item);
        postTextView=itemView.findViewById(R.id.postTextView);
        // Both backgrounds must be GradientDrawables for the stroke and grade colors to be
        // applied.
        bgColor = (GradientDrawable) layout.getBackground();
        gradeTextView=itemView.findViewById(R.id.gradeTextView);
        gradeLayout=itemView.findViewById(R.id.grade_text_item);
        gradeBgColor= (GradientDrawable) gradeLayout.getBackground();

    }

    @Override
    public void bind(ObjectivesLearning item, int position) {
        postTextView.setText(item.getText());
        setStrokeColor(3,"#BBBBBB");

        // The badge is shown only when both grade name and color are present. The color string
        // must be something Color.parseColor accepts, or it throws. When either is null the
        // badge is hidden, so a recycled row does not keep an earlier badge.
        if(item.getGradeName()!=null&&item.getGradeColor()!=null){
            gradeLayout.setVisibility(View.VISIBLE);
            gradeTextView.setText(item.getGradeName());
            gradeTextView.setTextColor(Color.parseColor(item.getGradeColor()));
            setGradeBgColor(item.getGradeColor());
        } else {
            gradeLayout.setVisibility(View.GONE);
        }


    }

}
