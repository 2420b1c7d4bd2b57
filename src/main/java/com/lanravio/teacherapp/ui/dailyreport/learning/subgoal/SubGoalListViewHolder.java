/*
 * Binds one Curriculum to a list row: the title, centred text when the item has children, a tinted
 * background and white text when it is checked, and a visible daily marker when dailyCheck is set.
 * itemText, selectedItem, bgColor, dailyCheck and backgroundAlpha are inherited from
 * BaseLearningViewHolder.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.subgoal;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningViewHolder;

public class SubGoalListViewHolder extends BaseLearningViewHolder<Curriculum> {

    public SubGoalListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Curriculum item, int pos) {
        super.bind(item, pos);

        itemText.setText(item.getTitle());
        // Text colour is reset on every bind because holders are recycled and a previously checked
        // row would otherwise keep white text.
        itemText.setTextColor(Color.BLACK);
        if (!item.getNextList().isEmpty()) {
            itemText.setGravity(Gravity.CENTER);
        }
        if (item.isChecked()) {
            // backgroundAlpha is inserted where the '#' was; the result must still be a string
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            String pathColor = item.getColor().replace("#", backgroundAlpha);
            selectedItem.setColor(Color.parseColor(pathColor));
            itemView.setBackgroundDrawable(selectedItem);
            itemText.setTextColor(Color.WHITE);
            bgColor.setColor(Color.WHITE);
        } else {
            // Clearing the background matters for recycled rows that were checked before.
            itemView.setBackgroundDrawable(null);
        }
        if (item.isDailyCheck()) {
            dailyCheck.setVisibility(View.VISIBLE);
        } else {
            dailyCheck.setVisibility(View.GONE);
        }
        setStrokeColor(item.getColor());
    }
}
