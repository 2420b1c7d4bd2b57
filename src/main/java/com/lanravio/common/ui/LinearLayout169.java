/*
 * Measures its height from its width in a 9:16 ratio, giving the layout a 16:9 shape.
 */
package com.lanravio.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayout169 extends LinearLayout {
    public LinearLayout169(Context context) {
        super(context);
    }

    public LinearLayout169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout169(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the parent spec and the height forced EXACTLY. For example, 1600
        // gives 900, and 1000 gives 562.5, which is truncated to 562.
        int newHeight = MeasureSpec.makeMeasureSpec((int) (parentWidth * (9.0/16.0)), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
