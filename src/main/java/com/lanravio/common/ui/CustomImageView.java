/*
 * Keeps an image view square by measuring it with its width spec in both directions; the
 * constructors only pass through to AppCompatImageView.
 */
package com.lanravio.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A square image view: its height follows its width (media thumbnails in learning posts).
 */
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Giving the width spec as the height spec makes the height take the same mode and size,
        // e.g. an exact 120px width yields a 120px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
