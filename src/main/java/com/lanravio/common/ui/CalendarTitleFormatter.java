/*
 * Builds month-and-year titles for MaterialCalendarView's title formatter hook and localized
 * weekday names from a Calendar.
 */
package com.lanravio.common.ui;

import android.content.Context;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarTitleFormatter implements TitleFormatter {
    /**
     * Month names come from the default locale read when this formatter is created, while format()
     * rereads the locale on every call.
     */
    final DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    @Override
    public CharSequence format(CalendarDay day) {
        // Finnish uses the app's own months array instead, indexed directly by day.getMonth(), so
        // the array order must follow that month numbering.
        if ("fi".equals(Locale.getDefault().getLanguage())) {
            return LanraVioApp.getApp().getResources().getStringArray(R.array.months)[day.getMonth()] + " " + day.getYear();
        }
        return dateFormat.format(day.getDate());
    }

    public static String getDayOfWeekString(Context context, Calendar calendar) {
        // Stays empty when DAY_OF_WEEK matches none of the cases; each name comes from a string
        // resource of the given context.
        String weekday = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekday = context.getString(R.string.Monday);
                break;
            case Calendar.TUESDAY:
                weekday = context.getString(R.string.Tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = context.getString(R.string.Wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = context.getString(R.string.Thursday);
                break;
            case Calendar.FRIDAY:
                weekday = context.getString(R.string.Friday);
                break;
            case Calendar.SATURDAY:
                weekday = context.getString(R.string.Saturday);
                break;
            case Calendar.SUNDAY:
                weekday = context.getString(R.string.Sunday);
                break;

        }
        return weekday;
    }

}
