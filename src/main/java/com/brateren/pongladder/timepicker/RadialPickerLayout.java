/*
 * Frame that owns a framework TimePicker created in code and exposes only the setup and the two
 * values the dialog reads. initialize must run before the values are read; otherwise they return
 * the time the picker started with, not the requested one.
 */
package com.brateren.pongladder.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock area of the time picker dialog: a framework TimePicker in a frame. It is handed to
 * OnTimeSetListener with the chosen time.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimePicker = new TimePicker(context);
        addView(mTimePicker);
    }

    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        mTimePicker.setIs24HourView(is24HourMode);
        // setCurrentHour takes 0-23 in both modes; the 12-hour view changes only how the hour is
        // displayed.
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    public int getHours() {
        // getCurrentHour returns an Integer that is unboxed here; it is 0-23 whatever the view
        // mode.
        return mTimePicker.getCurrentHour();
    }

    public int getMinutes() {
        return mTimePicker.getCurrentMinute();
    }
}
