/*
 * Builds everything once in the constructor. The bound strings become Calendars that limit the
 * date spinner, and both spinners start at the current time pulled inside those bounds. On 确定 the
 * spinners are read back into a Calendar, clamped again and formatted; cancel only dismisses. show
 * must be called to display the dialog.
 */
package com.example.lessonbike.Tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.lessonbike.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's date-and-time picker: a bottom dialog with a date and a
 * 24-hour time spinner, bounded by the two "yyyy-MM-dd HH:mm" strings given; on 确定 it hands
 * the chosen time to the handler in the same format.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * The same instance parses the bounds and formats the result, so both follow one pattern;
     * SimpleDateFormat is not thread-safe, so keep it on the main thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ButtomDialogView1 dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Calendar start;
    private final Calendar end;

    public TimeSelector(Context context, final ResultHandler resultHandler, String startDate, String endDate) {
        // Both bounds must be parsed before clamp is used, because clamp reads start and end; a
        // malformed string throws IllegalArgumentException out of the constructor.
        start = parse(startDate);
        end = parse(endDate);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_selector, null);
        dialog = new ButtomDialogView1(context, view, true, true);
        datePicker = view.findViewById(R.id.dp_time_selector);
        timePicker = view.findViewById(R.id.tp_time_selector);
        datePicker.setMinDate(start.getTimeInMillis());
        datePicker.setMaxDate(end.getTimeInMillis());
        // If the present moment lies after the end bound, the spinners open at the end bound; if
        // it lies before the start bound, they open at the start bound.
        Calendar now = clamp(Calendar.getInstance());
        datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        view.findViewById(R.id.tv_time_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_time_selector_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // clear zeroes the seconds and milliseconds, so the chosen time sits on the minute
                // just like the parsed bounds and compares cleanly with them.
                chosen.clear();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                dialog.dismiss();
                // The time spinner has no bounds of its own, so an hour picked on the first or
                // last allowed day can fall outside the range; clamp snaps it to that bound before
                // formatting.
                resultHandler.handle(format.format(clamp(chosen).getTime()));
            }
        });
    }

    public void show() {
        dialog.show1();
    }

    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
        return calendar;
    }

    private Calendar clamp(Calendar calendar) {
        if (calendar.before(start)) {
            return (Calendar) start.clone();
        }
        if (calendar.after(end)) {
            return (Calendar) end.clone();
        }
        return calendar;
    }
}
