/*
 * Holds a plain year, month and day triple that the date picker passes out as the chosen day.
 */
package com.brateren.pongladder.datepicker;

/**
 * Month adapter of the date picker. This project only uses its CalendarDay value type, which the
 * dialog hands to its controller users as the selected day.
 */
public class SimpleMonthAdapter {

    /**
     * One day of the calendar. The month is 0-based, as in java.util.Calendar.
     */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        /**
         * Values are stored as given with no range check, so callers must already pass a 0-based
         * month.
         */
        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
