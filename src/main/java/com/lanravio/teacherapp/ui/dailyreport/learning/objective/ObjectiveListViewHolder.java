/*
 * Binds one Curriculum row: its title, centred text when it has children, a filled background from
 * the item's colour when checked, a daily-check marker, and a stroke colour.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.objective;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningViewHolder;

public class ObjectiveListViewHolder extends BaseLearningViewHolder<Curriculum> {

    public ObjectiveListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Curriculum curriculum, int position) {
        super.bind(curriculum, position);

        itemText.setText(curriculum.getTitle());
        // Reset to black on every bind, because a recycled row may still carry the white text of a
        // checked item.
        itemText.setTextColor(Color.BLACK);

        if (!curriculum.getNextList().isEmpty()) {
            itemText.setGravity(Gravity.CENTER);
        }
        if (curriculum.isChecked()) {
            // The '#' is replaced with backgroundAlpha to build the string that gets parsed, so
            // getColor is expected in '#'-prefixed form.
            String color = curriculum.getColor().replace("#", backgroundAlpha);
            selectedItem.setColor(Color.parseColor(color));
            itemView.setBackgroundDrawable(selectedItem);
            itemText.setTextColor(Color.WHITE);
            bgColor.setColor(Color.WHITE);
        } else {
            // Clearing the background keeps a recycled row from showing a previous checked item's
            // fill.
            itemView.setBackgroundDrawable(null);
        }
        if (curriculum.isDailyCheck()) {
            dailyCheck.setVisibility(View.VISIBLE);
        } else {
            dailyCheck.setVisibility(View.GONE);
        }
        setStrokeColor(curriculum.getColor());
    }
}
