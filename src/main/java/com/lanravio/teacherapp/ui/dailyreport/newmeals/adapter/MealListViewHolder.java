/*
 * Draws one meal row as a 1-based position number on a shaped background, in one of two looks:
 * highlighted (accent fill, white number, accent stroke) or plain (white fill, accent number, grey
 * stroke). bind picks the look from the item's current flag, and the adapter also calls clickItem
 * or unClickItem directly when the selection changes.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class MealListViewHolder extends BaseViewHolder<MealRes> {

    private final TextView positionText;

    public MealListViewHolder(View itemView) {
        super(itemView);

        positionText = itemView.findViewById(R.id.positionItem);
        // The row background must be a GradientDrawable or this cast throws; both looks recolor
        // that drawable in place.
        bgColor = (GradientDrawable) ((LinearLayout) itemView.findViewById(R.id.itemBackground)).getBackground();

    }

    @Override
    public void bind(MealRes item, int position) {
        // Position 0 is shown as "1".
        positionText.setText(String.valueOf(position + 1));

        if (item.isCurrentItem()) {
            clickItem();
        } else {
            unClickItem();
        }

    }


    public void unClickItem() {
        bgColor.setColor(Color.WHITE);
        positionText.setTextColor(Color.parseColor("#51c0e1"));
        setStrokeColor("#bbbbbb");
    }

    public void clickItem() {
        bgColor.setColor(Color.parseColor("#51c0e1"));
        positionText.setTextColor(Color.WHITE);
        setStrokeColor("#51c0e1");
    }
}
