/*
 * Static helpers that compare epoch-millisecond times by calendar fields, turn timestamp strings
 * into milliseconds, and format times and durations as text. The comparison methods reuse a
 * caller-supplied Calendar and leave it set to the second time. The duration formatters take whole
 * seconds.
 */
package dalnetia.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import webdisk.globalgroupware.com.vn.hp.R;

public class DateUtil {

	/**
	 * Compares only year, month and day in the Calendar's time zone. Two times on the same day
	 * give false, and so does a later date1.
	 */
	public static boolean isBefore(Calendar c, long date1, long date2) {
		c.setTimeInMillis(date1);
		int year_1 = c.get(Calendar.YEAR);
		int month_1 = c.get(Calendar.MONTH);
		int day_1 = c.get(Calendar.DAY_OF_MONTH);

		c.setTimeInMillis(date2);
		int year_2 = c.get(Calendar.YEAR);
		int month_2 = c.get(Calendar.MONTH);
		int day_2 = c.get(Calendar.DAY_OF_MONTH);

		if (year_1 < year_2) {
			return true;
		} else if (year_1 > year_2) {
			return false;
		}

		if (month_1 < month_2) {
			return true;
		} else if (month_1 > month_2) {
			return false;
		}

		if (day_1 < day_2) {
			return true;
		}

		return false;
	}
	
	/**
	 * Compares down to the minute. It returns true only when date1 falls in an earlier minute than
	 * date2, so the same minute or a later one gives false.
	 */
	public static boolean isDifferentMinute(Calendar c, long date1, long date2) {
		c.setTimeInMillis(date1);
		int year_1 = c.get(Calendar.YEAR);
		int month_1 = c.get(Calendar.MONTH);
		int day_1 = c.get(Calendar.DAY_OF_MONTH);
		int hour_1 = c.get(Calendar.HOUR_OF_DAY);
		int min_1 = c.get(Calendar.MINUTE);

		c.setTimeInMillis(date2);
		int year_2 = c.get(Calendar.YEAR);
		int month_2 = c.get(Calendar.MONTH);
		int day_2 = c.get(Calendar.DAY_OF_MONTH);
		int hour_2 = c.get(Calendar.HOUR_OF_DAY);
		int min_2 = c.get(Calendar.MINUTE);

		if (year_1 < year_2) {
			return true;
		} else if (year_1 > year_2) {
			return false;
		}

		if (month_1 < month_2) {
			return true;
		} else if (month_1 > month_2) {
			return false;
		}

		if (day_1 < day_2) {
			return true;
		} else if (day_1 > day_2) {
			return false;
		}

		if (hour_1 < hour_2) {
			return true;
		} else if (hour_1 > hour_2) {
			return false;
		}

		if (min_1 < min_2) {
			return true;
		}

		return false;
	}

	public static boolean isToday(long date) {
		// Reads today's fields before setTimeInMillis overwrites the Calendar.
		Calendar c = Calendar.getInstance();
		int year_1 = c.get(Calendar.YEAR);
		int month_1 = c.get(Calendar.MONTH);
		int day_1 = c.get(Calendar.DAY_OF_MONTH);

		c.setTimeInMillis(date);
		int year_2 = c.get(Calendar.YEAR);
		int month_2 = c.get(Calendar.MONTH);
		int day_2 = c.get(Calendar.DAY_OF_MONTH);

		if (year_1 == year_2 && month_1 == month_2 && day_1 == day_2) {
			return true;
		}

		return false;
	}

	public static long currentTimeMillisecond() {
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * Converts a seconds string to milliseconds, for example "1700000000" becomes 1700000000000.
	 * An empty or null string gives the current time, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static long timeFromTimeStamp(String timeStamp) {
		if (TextUtils.isEmpty(timeStamp)) {
			return DateUtil.currentTimeMillisecond();
		}
		return Long.parseLong(timeStamp) * 1000;
	}
	/**
	 * The string is already in milliseconds. Empty or null again gives the current time.
	 */
	public static long timeFromTimeStampVer2(String timeStamp) {
		if (TextUtils.isEmpty(timeStamp)) {
			return DateUtil.currentTimeMillisecond();
		}
		return Long.parseLong(timeStamp);
	}

	/** Return [??] seconds, or [??] minutes from one minute up */
	public static String stringAutoLockFromMilliseconds(Context context, long autoLockValue) {
		// Leftover seconds are dropped: 45000 ms gives 45 seconds, 90000 ms gives 1 minute.
		int second = (int) autoLockValue / 1000;
		int minute = second / 60;
		if (second < 60) {
			return second + " " + context.getString(R.string.common_seconds);
		} else {
			return minute + " " + context.getString(R.string.common_minutes);
		}
	}

	/** Return the date and time in the default locale's format */
	public static String stringDateTimeFromMilliseconds(Context context, long milliseconds) {
		Date date = new Date(milliseconds);
		return SimpleDateFormat.getDateTimeInstance().format(date);
	}

	/** Return [9:13 AM] */
	public static String stringTimeFromMillis(Context context, long milliseconds) {
		Date date = new Date(milliseconds);
		// Follows the device's 12- or 24-hour setting. The "%s" format returns the text unchanged.
		String timeFormat = DateFormat.getTimeFormat(context).format(date);
		return String.format(Locale.ENGLISH, "%s", timeFormat);
	}
	
	/**
	 * Return [9:13 AM] from MSG
	 */
	public static String stringTimeMSGFromMilliseconds(Context context, long milliseconds) {
		Date date = new Date(milliseconds);
		java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
		String timeFormat = dateFormat.format(date);
		return timeFormat;
	}

	/** Return [00:25] or [01:09:34] */
	public static String stringRecordFromDuration(long duration) {
		// Takes seconds. For example 4174 gives 1 h, 9 min, 34 s and prints "01:09:34", while 25
		// prints "00:25".
		if (duration <= 0) {
			return "--:--";
		}
		int seconds = (int) duration;

		String timeString = null;
		int second = 0;
		int minute = 0;
		int hour = 0;

		second = seconds % 60;
		minute = seconds / 60;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		if (hour > 0) {
			timeString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
		} else {
			timeString = String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
		}
		return timeString;
	}

	/** Return [01:05] or [01:09:34] or [1s] */
	public static String stringCallFromDuration(long duration) {
		// 65 seconds prints "01:05", and 1 prints "1s", because the bare-seconds form is used only
		// when minute and hour are both 0.
		if (duration <= 0) {
			return "0s";
		}
		int seconds = (int) duration;

		String timeString = null;
		int second = 0;
		int minute = 0;
		int hour = 0;

		second = seconds % 60;
		minute = seconds / 60;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		if (hour > 0) {
			timeString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
		} else if (minute > 0) {
			timeString = String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
		} else {
			timeString = String.format(Locale.ENGLISH, "%ds", second);
		}
		return timeString;
	}

	/** Whether at least 30 minutes lie between the two times */
	public static boolean isBefore1Hour(long LastSesion, long timeChecking) {
		// Both values are in milliseconds, and the threshold is 1800000. A timeChecking earlier
		// than LastSesion gives a negative difference and so false.
		return (timeChecking - LastSesion) >= (30 * 60 * 1000);
	}
}
