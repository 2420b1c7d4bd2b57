/*
 * Base holder that subclasses bind to one entity per row, with helpers to outline the row
 * background in a stroke colour.
 */
package com.lanravio.common.ui.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<Entity> extends RecyclerView.ViewHolder {

    private static final int STROKE_WIDTH = 3;
    protected GradientDrawable bgColor;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Entity entity, int pos);

    /**
     * Nothing here sets bgColor, so a subclass must assign it first. The colour string must be one
     * Color.parseColor accepts, such as "#RRGGBB".
     */
    protected void setStrokeColor(String hexColor) {
        bgColor.setStroke(STROKE_WIDTH, Color.parseColor(hexColor));
    }

    protected void setStrokeColor(int strokeWidth, String hexColor) {
        bgColor.setStroke(strokeWidth, Color.parseColor(hexColor));
    }
}
