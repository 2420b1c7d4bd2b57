/*
 * Static helpers for display sizes, the clipboard, the soft keyboard, file-size labels and
 * trimming dates to the start of a day or month.
 */
package com.lanravio.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static float dpToPx(float dp) {
        // Uses the system display density rather than a context's, and rounds to whole pixels: 16
        // dp at density 2.625 gives 42.0.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void copyToClipboard(Context context, String text) {
        // Does nothing when no clipboard service is returned.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Needs a focused view; without one no keyboard is requested.
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Formats a byte count as B, KB or MB with one decimal.
     */
    public static String formatFileSize(long size) {
        // Thresholds are 1024 and 1024 squared: 1023 gives "1023 B", 1536 gives "1.5 KB" and
        // 1048576 gives "1.0 MB"; the decimal separator follows the default locale.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1f MB", size / (1024f * 1024f));
    }

    /**
     * The same day at midnight.
     */
    public static Date removeHoursMinutesSeconds(Date date) {
        // Calendar.getInstance works in the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The first day of the same month at midnight.
     */
    public static Date removeDaysHoursMinutesSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The time is cleared first and then the day is set to 1: the 17th at 14:30 becomes the
        // 1st at 00:00.
        calendar.setTime(removeHoursMinutesSeconds(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
