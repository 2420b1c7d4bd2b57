/*
 * Base for row holders that subclasses fill in through bind, with helpers that put a stroke on two
 * drawables from a color string such as "#FF8800".
 */
package com.lanravio.common.ui.journal.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder <Entity> extends RecyclerView.ViewHolder {

    /**
     * Both drawables start null and must be assigned by the subclass before any stroke helper
     * runs.
     */
    protected GradientDrawable gradeBgColor;
    protected GradientDrawable bgColor;
    private final static int STROKE_WIDTH = 5;

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * The width is in pixels; Color.parseColor throws IllegalArgumentException for a string it
     * cannot read.
     */
    protected void setStrokeColor(String bgColor) {
        this.bgColor.setStroke(STROKE_WIDTH, Color.parseColor(bgColor));
    }

    protected void setGradeBgColor(String bgColor) {
        this.gradeBgColor.setStroke(STROKE_WIDTH, Color.parseColor(bgColor));
    }

    protected void setStrokeColor(int strokeWidth, String bgColor) {
        this.bgColor.setStroke(strokeWidth, Color.parseColor(bgColor));
    }

    protected void setGradeBgColor(int strokeWidth, String bgColor) {
        this.gradeBgColor.setStroke(strokeWidth, Color.parseColor(bgColor));
    }

    public abstract void bind(Entity item, int position);
}
