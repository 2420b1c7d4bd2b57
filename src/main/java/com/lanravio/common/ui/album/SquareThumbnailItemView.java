package com.lanravio.common.ui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail cell whose height always follows its width, so grid cells stay square whatever the
 * picture's proportions.
 */
public class SquareThumbnailItemView extends ImageView {

    public SquareThumbnailItemView(Context context) {
        super(context);
    }

    public SquareThumbnailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareThumbnailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the width follows the grid column. The height is then
        // set to match, so a cell 180 px wide measures 180 × 180.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
