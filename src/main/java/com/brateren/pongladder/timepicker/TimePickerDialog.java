/*
 * Dialog fragment that wraps a RadialPickerLayout in an AlertDialog and delivers the picked time.
 * newInstance stores the callback and starting time in fields, and onCreate replaces the time with
 * saved state when there is any. onCreateDialog then builds the picker from those fields.
 * onSaveInstanceState writes back the picker's current values, so recreation keeps what the user
 * had picked.
 */
package com.brateren.pongladder.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Time picker shown as a support dialog fragment. It reports the chosen hour (0-23) and minute to
 * its OnTimeSetListener when OK is pressed.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Bundle keys for the state that is saved across recreation.
     */
    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour_view";

    /**
     * Receives the time when OK is pressed. If it is null, OK only closes the dialog.
     */
    private OnTimeSetListener mCallback;
    /**
     * Created in onCreateDialog and null before that, which onSaveInstanceState checks for.
     */
    private RadialPickerLayout mTimePicker;
    private int mInitialHourOfDay;
    private int mInitialMinute;
    private boolean mIs24HourMode;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public TimePickerDialog() {
        // The fragment manager recreates the dialog through this constructor.
    }

    /**
     * For example, (cb, 14, 30, false) shows 2:30 PM on a 12-hour clock and reports 14 and 30.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog _dialog = new TimePickerDialog();
        _dialog.mCallback = callback;
        _dialog.mInitialHourOfDay = hourOfDay;
        _dialog.mInitialMinute = minute;
        _dialog.mIs24HourMode = is24HourMode;
        return _dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values take precedence over the newInstance values, restoring what the user had
        // picked before recreation.
        if (savedInstanceState != null) {
            mInitialHourOfDay = savedInstanceState.getInt(KEY_HOUR);
            mInitialMinute = savedInstanceState.getInt(KEY_MINUTE);
            mIs24HourMode = savedInstanceState.getBoolean(KEY_24_HOUR);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateDialog has run there is no picker, so the initial values are saved
        // instead.
        if (mTimePicker != null) {
            outState.putInt(KEY_HOUR, mTimePicker.getHours());
            outState.putInt(KEY_MINUTE, mTimePicker.getMinutes());
        } else {
            outState.putInt(KEY_HOUR, mInitialHourOfDay);
            outState.putInt(KEY_MINUTE, mInitialMinute);
        }
        outState.putBoolean(KEY_24_HOUR, mIs24HourMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new picker is made each time the dialog is created, initialized from the fields after
        // onCreate has applied any saved state.
        mTimePicker = new RadialPickerLayout(getActivity());
        mTimePicker.initialize(mInitialHourOfDay, mInitialMinute, mIs24HourMode);

        return new AlertDialog.Builder(getActivity())
                .setView(mTimePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is read when OK is pressed, not the initial values. Cancel
                        // has a null listener, so it only dismisses, with no callback.
                        if (mCallback != null) {
                            mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
