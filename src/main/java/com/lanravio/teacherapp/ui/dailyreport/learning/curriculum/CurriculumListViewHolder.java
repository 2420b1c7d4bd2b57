/*
 * Binds one curriculum row on top of the base grade and assessment handling: the title, centred
 * text for items with children, the checked highlight, the daily-check icon and the border colour.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.curriculum;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningViewHolder;

public class CurriculumListViewHolder extends BaseLearningViewHolder<Curriculum> {

    public CurriculumListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Curriculum item, int position) {
        super.bind(item, position);
        itemText.setText(item.getTitle());
        itemText.setTextColor(Color.BLACK);

        // Only items with children set gravity here; other rows keep whatever gravity the view
        // already has.
        if (!item.getNextList().isEmpty()) {
            itemText.setGravity(Gravity.CENTER);
        }

        // An unchecked row drops the checked background that a rebound holder may still show.
        if (item.isChecked()) {
            // A checked row gets the holder's rounded drawable filled "#8c51c0e1" with white text,
            // and the achievementLayout fill is reset to white.
            String color = "#51c0e1".replace("#", backgroundAlpha);
            itemText.setTextColor(Color.WHITE);
            selectedItem.setColor(Color.parseColor(color));
            itemView.setBackgroundDrawable(selectedItem);
            bgColor.setColor(Color.WHITE);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        /** set visibility of the checkmark icon */
        if (item.isDailyCheck()) {
            dailyCheck.setVisibility(View.VISIBLE);
        } else {
            dailyCheck.setVisibility(View.GONE);
        }

        /** set border color */
        setStrokeColor(item.getColor());
    }
}
