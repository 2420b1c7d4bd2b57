/*
 * Accepts a time from a picker for one daily-report item only if it is not later than the hour and
 * minute given at construction, then shows it on a button and stores it on that item.
 */
package com.lanravio.common.ui.dailyreport;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanravio.common.R;
import com.lanravio.common.pojo.push.DailyReportResource;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OnDRTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final Context context;
    private final List<? extends DailyReportResource> items;
    private final Button btnView;
    /**
     * Together with minute, the upper bound a picked time is compared against.
     */
    private final int hourOfDay;
    private final int minute;
    /**
     * Index into items of the one entry to update; if it is out of range, no entry changes.
     */
    private final int selectTab;

    public OnDRTimeSetListener(Context context, List<? extends DailyReportResource> items, Button btnView, int selectTab, int hourOfDay, int minute) {
        this.context = context;
        this.items = items;
        this.btnView = btnView;
        this.selectTab = selectTab;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the entry at index selectTab is acted on.
        for (int i = 0; i < items.size(); i++) {
            if (i == selectTab) {
                DateTime beforeTime;
                DateTime afterTime;
                DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");

                // Both times are parsed by the same pattern with no date part, so they fall on the
                // same default day and the millisecond comparison orders them by time of day
                // alone.
                beforeTime = formatter.parseDateTime(this.hourOfDay + ":" + this.minute);
                afterTime = formatter.parseDateTime(hourOfDay + ":" + minute);

                GregorianCalendar before = beforeTime.toGregorianCalendar();
                GregorianCalendar after = afterTime.toGregorianCalendar();

                // Equal or earlier picks pass. With a bound of 14:30, a pick of 09:15 is accepted
                // and shown as "09:15", while 15:00 shows the error toast and changes nothing.
                if (before.getTimeInMillis() >= after.getTimeInMillis()) {
                    btnView.setText(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
                    // The date is set to the current moment and the time to the parsed pick, which
                    // carries the default day.
                    items.get(i).setDate(new DateTime());
                    items.get(i).setTime(afterTime);
                } else
                    Toast.makeText(context, R.string.future_date_pick_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
