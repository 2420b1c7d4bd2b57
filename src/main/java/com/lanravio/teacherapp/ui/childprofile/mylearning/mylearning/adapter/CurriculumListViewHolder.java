/*
 * Binds one curriculum node to a row inherited from BaseLearningViewHolder, restyling its text
 * color, background, stroke, next-level arrow and daily-check mark on every bind. Later steps
 * override earlier ones: the checked state overrides the base styling, and the history-selected
 * state overrides both color and arrow.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningViewHolder;

public class CurriculumListViewHolder extends BaseLearningViewHolder<Curriculum> {

    /**
     * Replacing "#" with this prefix turns a color such as "#51c0e1" into "#8c51c0e1", which
     * Color.parseColor reads as ARGB with that alpha byte.
     */
    private String backgroundAlpha = "#8c";
    private int stockAlpha = 255;

    public CurriculumListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Curriculum item, int position) {
        itemText.setText(item.getTitle());

        if (item.isLearningArea()) {
            itemText.setTextColor(Color.parseColor(item.getColor()));


        } else {
            itemText.setTextColor(Color.BLACK);
        }

        // Defaults are reset on every bind because rows are recycled and would otherwise keep the
        // previous item's styling.
        nextLvl.setImageResource(R.drawable.ic_have_next_lvl);
        bgColor.setColor(Color.WHITE);
        bgColor.setAlpha(stockAlpha);
        setStrokeColor(3, item.getColor());
        if (item.getNextList().isEmpty()) {
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf rows keep the same
            // layout width.
            nextLvl.setVisibility(View.INVISIBLE);
            itemText.setGravity(Gravity.START);
        } else {
            nextLvl.setVisibility(View.VISIBLE);
            itemText.setGravity(Gravity.CENTER);
        }

        if (item.isChecked()) {
            selectedItem.setColor(Color.parseColor(item.getColor()));
            itemView.setBackgroundDrawable(selectedItem);
            itemText.setTextColor(Color.WHITE);
            bgColor.setColor(Color.WHITE);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        // Visibility is set on every bind so a recycled row shows the daily check only when due.
        if (item.isDailyCheck()) {
            dailyCheck.setVisibility(View.VISIBLE);
        } else {
            dailyCheck.setVisibility(View.INVISIBLE);
        }
        // Applied last, so learned items always show white text and the tinted background, even
        // when checked.
        if (item.isHistorySelected()) {
            String alfaColor = item.getColor().replace("#", backgroundAlpha);
            nextLvl.setImageResource(R.drawable.ic_have_next_lvl_white);
            bgColor.setColor(Color.parseColor(alfaColor));
            itemText.setTextColor(Color.WHITE);
        }
    }
}
