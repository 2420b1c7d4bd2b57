/*
 * Supplies one shared Glide transformation that crops a picture to its centred square and paints
 * that square as an anti-aliased circle. The transformation is built once, when the class is first
 * loaded, from the bitmap pool of the Glide instance it gets through LanraVioApp.getApp().
 */
package com.lanravio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanravio.common.LanraVioApp;

public class GlideUtils {

    /**
     * Crops pictures to a circle (profile pictures in the drawer, notes and profiles).
     */
    public static final BitmapTransformation roundTransformation =
            new RoundTransformation(Glide.get(LanraVioApp.getApp()).getBitmapPool());

    private static class RoundTransformation extends BitmapTransformation {

        RoundTransformation(BitmapPool pool) {
            super(pool);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square's side is the shorter edge, and x and y centre it: a 400×300 picture
            // gives size 300, x 50 and y 0, so 50 px are cut off each side.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

            // A pooled bitmap of the same size is reused when Glide has one, and a new one is
            // allocated only when it does not.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The centre and the radius are both half the side, so the circle touches all four
            // edges of the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * Glide builds its cache key from this id, so it must stay unique to this transformation.
         */
        @Override
        public String getId() {
            return "com.lanravio.common.utils.GlideUtils.RoundTransformation";
        }
    }
}
