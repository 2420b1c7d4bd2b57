/*
 * Shows the picture named by the "pathOfPicture" extra, fitted and centred in an ImageView, and
 * lays a transparent RegionView over it to take touches. On OK, the rectangle drawn on screen is
 * converted to picture pixels. The picture size comes from the "width" and "height" extras or,
 * when they are missing or zero, from the loaded drawable. Cancel returns RESULT_CANCELED without
 * data, and so does OK when no rectangle has been drawn or the picture has not loaded yet.
 */
package com.lanravio.teacherapp.ui.peopleselection.tagselection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.base.LanraVioActivityTeacher;

/**
 * Lets the teacher drag a rectangle over the picture where a child without photo consent
 * appears. The result holds the region in picture pixels ("x", "y", "width", "height") and the
 * picture size it refers to ("image_width", "image_height").
 */
public class ChildPositionSelectionActivity extends LanraVioActivityTeacher {

    private ImageView picture;
    private RegionView region;
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_position_selection);
        setTitle(R.string.select_child_position);
        // Zero means the size is unknown, and returnRegion then falls back to the drawable's
        // intrinsic size.
        imageWidth = getIntent().getIntExtra("width", 0);
        imageHeight = getIntent().getIntExtra("height", 0);

        picture = (ImageView) findViewById(R.id.positionPicture);
        // returnRegion assumes this fitted, centred layout when it removes the margin offset, so
        // another scale type would break the mapping.
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(getIntent().getStringExtra("pathOfPicture")).into(picture);

        // Added after the picture in the same frame and sized to match it, so it draws on top and
        // receives the touches.
        region = new RegionView(this);
        ((FrameLayout) findViewById(R.id.positionFrame)).addView(region,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button okButton = (Button) findViewById(R.id.positionOkButton);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(v -> returnRegion());
        Button cancelButton = (Button) findViewById(R.id.positionCancelButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Maps the rectangle drawn on the screen to the picture: the picture is fitted to the view and
     * centred, so the offset is removed and the rest divided by the scale.
     */
    private void returnRegion() {
        RectF rect = region.getRegion();
        Drawable drawable = picture.getDrawable();
        if (rect == null || drawable == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Example: a 2000x1000 picture in a 1000x800 view gives scale = min(0.5, 0.8) = 0.5, a
        // drawn size of 1000x500, offsetX 0 and offsetY 150. The screen point (100, 200) then maps
        // to the picture point (200, 100).
        int width = imageWidth > 0 ? imageWidth : drawable.getIntrinsicWidth();
        int height = imageHeight > 0 ? imageHeight : drawable.getIntrinsicHeight();
        float scale = Math.min((float) picture.getWidth() / width, (float) picture.getHeight() / height);
        float offsetX = (picture.getWidth() - width * scale) / 2f;
        float offsetY = (picture.getHeight() - height * scale) / 2f;

        // Clamping to 0..width and 0..height trims any part of the rectangle drawn over the empty
        // margins. A rectangle lying wholly in a margin collapses to zero width or height.
        int x = clamp(Math.round((rect.left - offsetX) / scale), width);
        int y = clamp(Math.round((rect.top - offsetY) / scale), height);
        int right = clamp(Math.round((rect.right - offsetX) / scale), width);
        int bottom = clamp(Math.round((rect.bottom - offsetY) / scale), height);

        Intent data = new Intent();
        data.putExtra("x", x);
        data.putExtra("y", y);
        // Width and height are never negative: getRegion orders the corners, and clamping keeps
        // that order.
        data.putExtra("width", right - x);
        data.putExtra("height", bottom - y);
        data.putExtra("image_width", width);
        data.putExtra("image_height", height);
        setResult(RESULT_OK, data);
        finish();
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Draws the rectangle spanned from where the finger went down to where it is.
     */
    static class RegionView extends View {
        private final Paint paint = new Paint();
        private float startX, startY, endX, endY;
        private boolean hasRegion;

        RegionView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        RectF getRegion() {
            if (!hasRegion) {
                return null;
            }
            // Sorting the corners means a drag up or to the left still yields left <= right and
            // top <= bottom.
            return new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch replaces any earlier rectangle, which stays zero-sized until the
                    // finger moves.
                    startX = endX = event.getX();
                    startY = endY = event.getY();
                    hasRegion = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    endX = event.getX();
                    endY = event.getY();
                    break;
            }
            // Redraws after every event. Returning true claims the gesture, so the move and up
            // events keep arriving here.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF rect = getRegion();
            if (rect != null) {
                canvas.drawRect(rect, paint);
            }
        }
    }
}
