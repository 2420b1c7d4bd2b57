package com.lanravio.teacherapp.ui.dailyreport.learning.learning_area;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningViewHolder;

/**
 * Binds one learning area row: title, selection colours, daily-check marker and stroke colour.
 */
public class LearningAreaListViewHolder extends BaseLearningViewHolder<Curriculum> {

    public LearningAreaListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Curriculum value, int position) {
        super.bind(value, position);
        itemText.setText(value.getTitle());
        itemText.setTextColor(Color.BLACK);
        // Centers the text only for items with children; gravity is not reset otherwise, so a
        // reused view can keep it.
        if (!value.getNextList().isEmpty())
            itemText.setGravity(Gravity.CENTER);

        if (value.isChecked()) {
            // Prefix the hex colour with the background alpha
            int color = Color.parseColor(value.getColor().replace("#", backgroundAlpha));
            selectedItem.setColor(color);
            itemView.setBackgroundDrawable(selectedItem);
            itemText.setTextColor(Color.WHITE);
            bgColor.setColor(Color.WHITE);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        // The marker is shown for daily-checked items and hidden otherwise.
        dailyCheck.setVisibility(value.isDailyCheck() ? View.VISIBLE : View.GONE);
        setStrokeColor(value.getColor());
    }
}
