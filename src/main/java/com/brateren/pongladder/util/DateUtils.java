/*
 * Static helpers that convert between date strings, Date and Calendar with SimpleDateFormat,
 * compare and shift times, and build display text such as weekday numbers and relative "ago"
 * strings from string resources. Server timestamps are normalized before parsing by turning every
 * 'T' into a space and dropping every 'Z'. Most string helpers catch parse failures and return
 * null instead of throwing. Each call builds its own formatter, so no formatter is shared between
 * threads.
 */
package com.brateren.pongladder.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.brateren.pongladder.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	
	
	/**
	 * Minute precision. DateFormat.parse with this pattern also accepts longer text, because
	 * trailing characters such as seconds are ignored.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private static final String FORMATS = "yyyy-MM-dd HH:mm:ss";


	/**
	 * 获取当前天期
	 * @param dateFormat 格式
     * @return
     */
	public static String getStringToday(String dateFormat) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(currentTime);
	}


	/**
	 *  把字符串转化成天期
	 * @param dateStr
	 * @param dateFormat
     * @return
     */
	public static Date stringToDate(String dateStr, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = null;
		try {
			// A ParseException is swallowed, so unparseable text returns null.
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 *  把日期转换成字符串
	 * @param date
	 * @param dateFormat
     * @return
     */
	public static String dateToString(Date date, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(date);
	}

	/**
	 * 获取两个时间之间的差距多少分钟
	 * @param before
	 * @param after
     * @return
     */
	public static long compareMin(Date before, Date after) {
		long dif = 0;
		// If either argument is null, the result is 0.
		if (before == null || after == null) {
			return 0;
		} else if (after.getTime() >= before.getTime()) {
			dif = after.getTime() - before.getTime();
		} else if (after.getTime() < before.getTime()) {
			// When after is earlier, it is treated as falling on the next day: a before of 23:50
			// and an after of 00:10 on the same day give -23h40m plus 24h, which is 20 minutes.
			dif = (after.getTime() + 86400000) - before.getTime();
		}
		// Counts whole minutes, truncated: 119 seconds gives 1.
		return Math.abs(dif) / 60000;
	}

	/**
	 * 增加分钟
	 * @param date
	 * @param min
     * @return
     */
	public static Date addMinutes(Date date, int min) {
		if (date == null) {
			return null;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A negative min moves the time back.
			calendar.add(Calendar.MINUTE, min);
			return calendar.getTime();
		}
	}

	/**
	 *  显示时间段
	 * @param hourday
	 * @return
     */
	public static String showTimeView(int hourday) {

		String week = null;
		// Hours 22 to 24 map to the first label, 0 to 6 to the second, 7 to 12 to the third and 13
		// to 21 to the fourth; any other value returns null.
		if (hourday >= 22 && hourday <= 24) {
			week = "晚上";
		} else if (hourday >= 0 && hourday <= 6) {
			week = "凌晨";
		} else if (hourday > 6 && hourday <= 12) {
			week = "上午";
		} else if (hourday > 12 && hourday < 22) {
			week = "下午";
		}

		return week;
	}

	/**
	 *  根据天期求出年龄
	 * @param birthDay
	 * @return
     */
	public static int getAge(Date birthDay){
		Calendar cal = Calendar.getInstance();
		
		if(cal.before(birthDay)){
			throw new IllegalArgumentException("The birthDay is " +
					"before Now.It's unbelievable!");
		}
		
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH);
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		
		// Reuses the same calendar, so the current fields must be read before this line.
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		
		// Starts from the year difference and subtracts one if this year's birthday has not yet
		// come, meaning the current month is earlier, or it is the same month with an earlier
		// current day.
		int age = yearNow - yearBirth;
		
		if(monthNow <= monthBirth){
			if(monthNow == monthBirth){
				if(dayOfMonthNow < dayOfMonthBirth){
					age--;
				}
			} else age--;
		}
		return age;
	}

	/**
	 * 获取时间
	 * @param time
     * @return
     */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String time){
		String _time = null;
		String _unix = time;
		try {
			// Turns a 'T'-separated, 'Z'-suffixed timestamp into space-separated form; FORMAT then
			// parses up to the minutes and ignores the seconds.
			_unix = _unix.replaceAll("T", " ").replaceAll("Z", "");
			SimpleDateFormat _format = new SimpleDateFormat(FORMAT);
			Date _date = _format.parse(_unix);
			
			SimpleDateFormat _format1 = new SimpleDateFormat("HH:mm");
			_time = _format1.format(_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _time;
	}

	/**
	 * 获取时间2
	 * @param time
     * @return
     */
	public static String getDateTime(String time){
		String _time = null;
		String _unix = time;
		try {
			_unix = _unix.replaceAll("T", " ").replaceAll("Z", "");
			SimpleDateFormat _format = new SimpleDateFormat(FORMAT);
			Date _date = _format.parse(_unix);
			// Parses and reformats with FORMAT, which cuts the text to minute precision and drops
			// the seconds.
			_time = _format.format(_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _time;
	}

	/**
	 * 获取时间3
	 * @param time
     * @return
     */
	public static String getDateTimes(String time){
		String _time = null;
		String _unix = time;
		try {
			_unix = _unix.replaceAll("T", " ").replaceAll("Z", "");
			SimpleDateFormat _format = new SimpleDateFormat(FORMATS);
			Date _date = _format.parse(_unix);
			// Makes the same round trip at second precision, so an input without seconds fails and
			// returns null.
			_time = _format.format(_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _time;
	}

	/**
	 * 获取日期
	 * @param date
     * @return
     */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(String date){
		String _date = null;
		String _unix = date;
		try {
			_unix = _unix.replaceAll("T", " ").replaceAll("Z", "");
			// The input must include seconds; the output drops them.
			SimpleDateFormat _format = new SimpleDateFormat(FORMATS);
			Date _dates = _format.parse(_unix);
			
			SimpleDateFormat _format1 = new SimpleDateFormat(FORMAT);
			_date = _format1.format(_dates);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _date;
	}
	
	/**
	 * 获取星期
	 * @param date
     * @return
     */
	public static String getWeek(String date){
		SimpleDateFormat format=new SimpleDateFormat(FORMAT);
		String _date = null;
		try {
			Date _current = format.parse(date);
			// Returns the weekday as "1" to "7", with Monday 1 and Sunday 7; unparseable text
			// gives null.
			_date = getCalculationWeek(_current);
        } catch (ParseException e) {
            e.printStackTrace();  
        }  
		return _date;
	}

	/**
	 *  计算星期
	 * @param date
     * @return
     */
	public static String getCalculationWeek(Date date) {
		String _time = "";
		if (date != null) {
			// Date.getDay counts Sunday as 0, which becomes 7 here; a null date returns an empty
			// string.
			_time = String.valueOf((date.getDay() == 0 ? 7 : date.getDay()));
		}
		return _time;
	}

	/**
	 * 获取星期几
	 * @param date
     * @return
     */
	public static String getWeekNumber(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}

	/**
	 * 获取某月的天数
	 * @param month
	 * @param year
     * @return
     */
	public static int getDaysInMonth(int month, int year) {

		// Takes the zero-based Calendar month constants; any other value throws
		// IllegalArgumentException.
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		case Calendar.FEBRUARY:
			// February has 29 days when the year is divisible by 4 and 28 otherwise.
			return (year % 4 == 0) ? 29 : 28;
		default:
			throw new IllegalArgumentException("Invalid Month");
		}

	}

	/**
	 *  把一个天期时间转换成日历对象
	 * @param date
     * @return
     */
	public static Calendar dateToCanlendar(Date date) {
		Calendar _calendar = Calendar.getInstance();
		_calendar.setTime(date);
		return _calendar;
	}

	/**
	 * 对比两个日历对象的大小
	 * @param before
	 * @param after
     * @return
     */
	public static int compareCalendar(Calendar before, Calendar after) {
		// Zeroes seconds and milliseconds on both arguments, which changes the caller's calendars.
		// The comparison is therefore at minute precision and returns a negative, zero or positive
		// value.
		before.set(Calendar.SECOND,0);
		after.set(Calendar.SECOND,0);
		before.set(Calendar.MILLISECOND,0);
		after.set(Calendar.MILLISECOND,0);
		return before.compareTo(after);
	}

	/**
	 * Orders two times newest first. A time that could not be parsed (null) goes after every
	 * parsed one, and two such times count as equal.
	 */
	public static int compareNewestFirst(Date time1, Date time2) {
		if (time1 == null || time2 == null) {
			// Returns 1 when only time1 is null, -1 when only time2 is null, and 1 - 1 = 0 when
			// both are null.
			return (time1 == null ? 1 : 0) - (time2 == null ? 1 : 0);
		}
		// Swapping the arguments puts the later time first.
		return time2.compareTo(time1);
	}

	/**
	 *  显示时间
	 * @param context
	 * @param time
     * @return
     */
	public static String getShowTime(Context context,String time){
		String _resultDate = null;
		// If the server time cannot be parsed, getDateTimes returns null and the result is null.
		String _serverTime = getDateTimes(time);
		if (_serverTime == null) {
			return null;
		}
		// Both times are cut to minute precision with FORMAT before they are subtracted.
		SimpleDateFormat _simpleDateFormatNow = new SimpleDateFormat(FORMAT);
		String _dateNowTime = _simpleDateFormatNow.format(new Date());
		try {
			Date _dateServer = _simpleDateFormatNow.parse(_serverTime);
			Date _dateNow = _simpleDateFormatNow.parse(_dateNowTime);
			long _diff = _dateServer.getTime() - _dateNow.getTime();
			// Splits the difference into whole days, leftover hours and leftover minutes, each
			// truncated toward zero: 90 minutes gives 0 days, 1 hour and 30 minutes.
			long _days = _diff / (1000 * 60 * 60 * 24);
			long _hours = (_diff - _days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long _minutes = (_diff - _days * (1000 * 60 * 60 * 24) - _hours * (1000 * 60 * 60)) / (1000 * 60);
			// Taking absolute values makes past and future times read the same.
			int _day = (int)Math.abs(_days);
			int _hour = (int)Math.abs(_hours);
			int _minute = (int)Math.abs(_minutes);
			// Only the largest non-zero unit is shown, so 90 minutes gives the one-hour text and
			// anything under a minute gives the send_challenge_minute_just text.
			if(_day >= 1){
				_resultDate = context.getString(R.string.send_challenge_day_ago, _day);
			}else {
				if(_hour >= 1){
					_resultDate = context.getString(R.string.send_challenge_hour_ago, _hour);
				}else {
					if(_minute >= 1){
						_resultDate = context.getString(R.string.send_challenge_minute_ago, _minute);
					}else {
						_resultDate = context.getString(R.string.send_challenge_minute_just);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return _resultDate;
	}

	/**
	 * 把一个字符串时间转换成天期对象
	 * @param dateString
	 * @param dateFromat
     * @return
     */
	public static Date getDateFromString(String dateString,String dateFromat) {
		SimpleDateFormat formatter;
		Date date = null;
		// Null input returns null; a parse failure is printed and also returns null.
		if (dateString == null) {
			return null;
		}
		try {

			formatter = new SimpleDateFormat(dateFromat);
			date = formatter.parse(dateString);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获取当前时间
	 * @return
     */
	public static String getCurrentTime() {
		// Locale.US fixes the formatting symbols regardless of the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		String date = dateFormat.format(new Date());
		return date;
	}

}
