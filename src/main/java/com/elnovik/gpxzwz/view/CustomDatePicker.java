/*
 * Builds a title-less dialog with cancel, title and confirm labels above five NumberPickers for
 * year, month, day, hour and minute, and passes the chosen time as text to a ResultHandler.
 * selectedTime is the shared state. show parses the initial text into it. Each picker change reads
 * all five pickers back into it, then clamps it to the start–end range and resets every picker's
 * bounds. The confirm label formats it for the handler, while cancel dismisses without calling the
 * handler.
 */
package com.elnovik.gpxzwz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月日时分选择框，只能选 start 到 end 之间的时间，格式都是 "yyyy-MM-dd HH:mm"。
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * One formatter parses the bounds and the initial time and formats the result, so all texts
     * are at minute precision; SimpleDateFormat is not thread-safe, so one thread at a time must
     * use it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ResultHandler handler;
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    /**
     * The time being edited; after show or readPickers its seconds and milliseconds are zero, so
     * comparisons with the bounds work at minute level.
     */
    private final Calendar selectedTime = Calendar.getInstance();

    private final Dialog dialog;
    // 年、月、日、时、分
    private final NumberPicker[] pickers = new NumberPicker[5];
    /**
     * Calendar field for each picker index, in the same order as pickers, from largest unit to
     * smallest; updatePickers relies on this order.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        // A start or end text that fails to parse falls back to the current moment through parse.
        startTime.setTime(parse(startDate));
        endTime.setTime(parse(endDate));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", Gravity.LEFT);
        TextView title = button(context, "选择时间", Gravity.CENTER);
        TextView ok = button(context, "确定", Gravity.RIGHT);
        // Zero width with weight 1 gives each of the three labels an equal third of the bar.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(bar);

        LinearLayout row = new LinearLayout(context);
        String[] units = {"年", "月", "日", "时", "分"};
        for (int i = 0; i < 5; i++) {
            pickers[i] = new NumberPicker(context);
            // Blocking descendant focus keeps the picker's text field from taking focus and
            // opening the keyboard, so values change only by scrolling.
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Reading before updating matters: a year or month change can shorten the
                    // month, and readPickers clamps the day before updatePickers rebuilds the
                    // bounds.
                    readPickers();
                    updatePickers();
                }
            });
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView unit = new TextView(context);
            unit.setText(units[i]);
            row.addView(unit);
        }
        row.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(row);
        dialog.setContentView(layout);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the pickers again so the result matches what is shown even when no change
                // event fired, such as confirming straight after show.
                readPickers();
                handler.handle(sdf.format(selectedTime.getTime()));
                dialog.dismiss();
            }
        });
    }

    private TextView button(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        // 12dp converted to pixels by screen density.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(gravity);
        view.setText(text);
        return view;
    }

    private Date parse(String time) {
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            // Any text that fails to parse yields the current time instead of an exception.
            return new Date();
        }
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        // 行里依次是 选择器、单位 各五对，时和分从第 7 个起
        LinearLayout row = (LinearLayout) pickers[0].getParent();
        // Hiding the hour and minute pickers does not reset them, so the formatted result still
        // carries the hour and minute that selectedTime holds.
        for (int i = 6; i < row.getChildCount(); i++) {
            row.getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是否循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        // With wrapping on, scrolling past a picker's maximum jumps to its minimum, within the
        // bounds updatePickers last set.
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /**
     * 打开选择框，time 为初始选中的时间
     */
    public void show(String time) {
        // updatePickers clamps the initial time into the start–end range before the dialog
        // appears.
        selectedTime.setTime(parse(time));
        updatePickers();
        dialog.show();
    }

    // 按各选择器当前的值设定选中时间，日超出当月天数时取当月最后一天
    private void readPickers() {
        // Setting the day to 1 first makes the getActualMaximum call below measure the new year
        // and month; with an old day of 31 and a new month of February, the fields would roll into
        // March and report 31.
        selectedTime.set(Calendar.DAY_OF_MONTH, 1);
        selectedTime.set(Calendar.YEAR, pickers[0].getValue());
        // The pickers show months 1–12 while Calendar counts months from 0.
        selectedTime.set(Calendar.MONTH, pickers[1].getValue() - 1);
        // For example, picker day 31 in February of a non-leap year gives min(31, 28) = 28.
        selectedTime.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(),
                selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selectedTime.set(Calendar.HOUR_OF_DAY, pickers[3].getValue());
        selectedTime.set(Calendar.MINUTE, pickers[4].getValue());
        // Cleared so the time compares exactly with the minute-precision bounds.
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);
    }

    // 把选中时间限制在 start 到 end 之间，再按它设定每个选择器的范围：
    // 前面各项都等于 start（或 end）时，这一项的下限（或上限）才受 start（或 end）限制
    private void updatePickers() {
        // Clamping first keeps every value set below inside its own picker's bounds.
        if (selectedTime.before(startTime)) {
            selectedTime.setTime(startTime.getTime());
        } else if (selectedTime.after(endTime)) {
            selectedTime.setTime(endTime.getTime());
        }
        // Example: if start is at month 3, day 15, 10:00 and the selected time is in start's year
        // and month 3, the day minimum is 15; if the selected day is 16, atStart becomes false and
        // the hour minimum drops to 0.
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 5; i++) {
            int field = FIELDS[i];
            // Month values, minimum and maximum are all shifted by 1 to display 1–12.
            int offset = field == Calendar.MONTH ? 1 : 0;
            int min = atStart ? startTime.get(field) : selectedTime.getActualMinimum(field);
            // getActualMaximum uses the selected year and month, so the day maximum follows month
            // length and leap years.
            int max = atEnd ? endTime.get(field) : selectedTime.getActualMaximum(field);
            int value = selectedTime.get(field);
            pickers[i].setMinValue(min + offset);
            pickers[i].setMaxValue(max + offset);
            // The value is set after both bounds, so the picker does not clamp it against the
            // previous limits.
            pickers[i].setValue(value + offset);
            // Raw field values are compared, without the month offset.
            atStart = atStart && value == startTime.get(field);
            atEnd = atEnd && value == endTime.get(field);
        }
    }
}
