/*
 * Package-private contract between the date picker dialog and its views: report year and day
 * selections, expose the selected day, first weekday and year bounds, register date-change
 * listeners and trigger vibration.
 */
package com.brateren.pongladder.datepicker;

interface DatePickerController {
    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getFirstDayOfWeek();

    int getMinYear();

    int getMaxYear();

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    void tryVibrate();
}
