/*
 * Bitmap helpers for screens and pictures: screen size and pixel-to-dp conversion, rendering raw
 * SVG resources into bitmaps and state-dependent drawables, and turning and shrinking photos.
 * compressImage chains several of these steps. It reads the file's size, decodes it at a
 * power-of-two sample size and passes the bitmap to rotateBitmap with the same path for EXIF. It
 * then writes a JPEG at quality 80.
 */
package com.lanravio.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.exifinterface.media.ExifInterface;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {
    private static final int MAX_COMPRESSED_SIZE = 1280;

    public static Point getScreenDimensions(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Divides by the display density, so 300 px at density 2.0 gives 150 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Renders a raw SVG resource into a square bitmap of sizeDp density-independent pixels.
     */
    public static BitmapDrawable svgToBitmapDrawable(Resources resources, int rawId, int sizeDp) {
        // Rounds to whole pixels and keeps at least 1, because createBitmap rejects a zero size;
        // 80 dp at density 2.75 gives 220 px.
        int size = Math.max(1, Math.round(sizeDp * resources.getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try {
            SVG svg = SVG.getFromResource(resources, rawId);
            svg.setDocumentWidth(size);
            svg.setDocumentHeight(size);
            svg.renderToCanvas(new Canvas(bitmap));
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * A drawable showing the active SVG when selected, checked or pressed, the other one otherwise.
     */
    public static StateListDrawable createStateDrawableFromSvg(Resources resources, int active, int noActive) {
        BitmapDrawable on = svgToBitmapDrawable(resources, active, 80);
        BitmapDrawable off = svgToBitmapDrawable(resources, noActive, 80);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the active picture wins
        // for activated, selected, checked or pressed. The empty state set matches every state, so
        // it must stay last.
        drawable.addState(new int[]{android.R.attr.state_activated}, on);
        drawable.addState(new int[]{android.R.attr.state_selected}, on);
        drawable.addState(new int[]{android.R.attr.state_checked}, on);
        drawable.addState(new int[]{android.R.attr.state_pressed}, on);
        drawable.addState(new int[]{}, off);
        return drawable;
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the file at path says.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, boolean recycleSource) {
        // A null bitmap or a null path is handed back unchanged.
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored or unknown orientations leave
            // degrees at 0 and the bitmap untouched.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // An unreadable file leaves the bitmap as it is instead of failing.
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With a 90 or 270 degree turn the result has width and height swapped; filtering smooths
        // the turned pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same object, so the source is recycled only when a new
        // bitmap was made and the caller allowed it.
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes a JPEG of the picture at sourcePath to targetPath, at most 1280 px on its long side
     * and turned upright.
     */
    public static void compressImage(String sourcePath, String targetPath) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(sourcePath, bounds);
        int sample = 1;
        // Doubles sample until the long side divided by it fits the limit. A 4000×3000 photo stops
        // at 4, since 1280×4 = 5120 ≥ 4000, and decodes at about 1000×750. A file whose size
        // cannot be read keeps sample at 1 and fails at the decode below.
        while (Math.max(bounds.outWidth, bounds.outHeight) > MAX_COMPRESSED_SIZE * sample) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + sourcePath);
        }
        // The decoded bitmap belongs to this method only, so it may be recycled once a turned copy
        // exists.
        bitmap = rotateBitmap(bitmap, sourcePath, true);
        // The stream is closed even if compress throws; any existing file at targetPath is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
