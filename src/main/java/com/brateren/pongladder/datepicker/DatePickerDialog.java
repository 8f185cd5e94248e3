/*
 * Date picker fragment. newInstance stores the listener, start date and vibrate flag, and
 * setYearRange narrows the years. onCreateDialog wraps a platform DatePicker, bounded by those
 * years, in an AlertDialog. Every change, from the picker or from onYearSelected, goes through
 * onDayOfMonthSelected, which updates mCalendar, vibrates and notifies the registered listeners;
 * OK then reports mCalendar. The date, range and vibrate flag survive recreation through the saved
 * state, but the OnDateSetListener does not and must be set again with setOnDateSetListener.
 */
package com.brateren.pongladder.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * Date picker shown as a support dialog fragment. It holds a framework DatePicker limited to the
 * year range and reports the chosen date to its OnDateSetListener when OK is pressed.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    /**
     * Default year range when setYearRange is not called.
     */
    private static final int MIN_YEAR = 1902;
    private static final int MAX_YEAR = 2037;

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";
    private static final String KEY_VIBRATE = "vibrate";

    /**
     * The currently selected date; the month is 0-based.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * A set, so registering the same listener twice still notifies it only once.
     */
    private final HashSet<OnDateChangedListener> mListeners = new HashSet<OnDateChangedListener>();

    private OnDateSetListener mCallBack;
    private DatePicker mDatePicker;
    private int mMinYear = MIN_YEAR;
    private int mMaxYear = MAX_YEAR;
    /**
     * False unless newInstance or the saved state turns it on.
     */
    private boolean mVibrate;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    public DatePickerDialog() {
        // The fragment manager recreates the dialog through this constructor.
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year,
                                               int monthOfYear, int dayOfMonth, boolean vibrate) {
        DatePickerDialog _dialog = new DatePickerDialog();
        _dialog.mCallBack = onDateSetListener;
        // The month is 0-based; Calendar is lenient by default, so month 12 rolls over to month 0
        // of the next year.
        _dialog.mCalendar.set(year, monthOfYear, dayOfMonth);
        _dialog.mVibrate = vibrate;
        return _dialog;
    }

    /**
     * Takes effect only before the dialog is created, since onCreateDialog reads the range once;
     * it is also saved with the state.
     */
    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated fragment holds only the defaults from the no-argument constructor, so
            // these values bring back the state it had before.
            mCalendar.set(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH),
                    savedInstanceState.getInt(KEY_DAY));
            mMinYear = savedInstanceState.getInt(KEY_MIN_YEAR);
            mMaxYear = savedInstanceState.getInt(KEY_MAX_YEAR);
            mVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, mCalendar.get(Calendar.YEAR));
        outState.putInt(KEY_MONTH, mCalendar.get(Calendar.MONTH));
        outState.putInt(KEY_DAY, mCalendar.get(Calendar.DAY_OF_MONTH));
        outState.putInt(KEY_MIN_YEAR, mMinYear);
        outState.putInt(KEY_MAX_YEAR, mMaxYear);
        outState.putBoolean(KEY_VIBRATE, mVibrate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.setFirstDayOfWeek(getFirstDayOfWeek());
        // The range runs from the first day of mMinYear to the last day of mMaxYear, in the
        // default time zone, as milliseconds.
        mDatePicker.setMinDate(new GregorianCalendar(mMinYear, Calendar.JANUARY, 1).getTimeInMillis());
        mDatePicker.setMaxDate(new GregorianCalendar(mMaxYear, Calendar.DECEMBER, 31).getTimeInMillis());
        // The listener routes every change made in the picker into onDayOfMonthSelected, so
        // mCalendar follows the picker.
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
                    }
                });
        // A start date outside the year range is moved into it by the picker.
        mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());

        return new AlertDialog.Builder(getActivity())
                .setView(mDatePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel, or a null listener, leaves the choice unreported.
                        if (mCallBack != null) {
                            mCallBack.onDateSet(DatePickerDialog.this, mCalendar.get(Calendar.YEAR),
                                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that tryVibrate and onYearSelected leave the picker alone once the view is
        // gone.
        mDatePicker = null;
    }

    @Override
    public void onYearSelected(int year) {
        int _month = mCalendar.get(Calendar.MONTH);
        // Keeps the day inside the month, e.g. 29 February moves to the 28th in a common year.
        int _day = Math.min(mCalendar.get(Calendar.DAY_OF_MONTH),
                new GregorianCalendar(year, _month, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        onDayOfMonthSelected(year, _month, _day);
        // Without a view, only mCalendar carries the new year.
        if (mDatePicker != null) {
            mDatePicker.updateDate(year, _month, _day);
        }
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        mCalendar.set(year, month, day);
        tryVibrate();
        for (OnDateChangedListener _listener : mListeners) {
            _listener.onDateChanged();
        }
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        // The month stays 0-based in the returned CalendarDay.
        return new SimpleMonthAdapter.CalendarDay(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public int getFirstDayOfWeek() {
        // Comes from the Calendar built for the default locale, so the week start follows that
        // locale.
        return mCalendar.getFirstDayOfWeek();
    }

    @Override
    public int getMinYear() {
        return mMinYear;
    }

    @Override
    public int getMaxYear() {
        return mMaxYear;
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Gives a short haptic tick on the picker when the dialog was created with vibrate on.
     */
    @Override
    public void tryVibrate() {
        if (mVibrate && mDatePicker != null) {
            mDatePicker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
