/*
 * Tests text against simple patterns and turns epoch milliseconds into the Chinese date texts and
 * day counts the screens show. Every date method goes through calendar() or getLongFromDate, so
 * all of them work in the device's default time zone. The day counts compare local midnights built
 * by dayStart and round the gap to whole days. Month arguments follow Calendar's 0-based months,
 * and getLongFromDate lets Calendar roll values out of range over, such as month 12 into January
 * of the next year.
 */
package com.tool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and the date texts the screens show. Dates are epoch milliseconds in the device's
 * time zone; months given as arguments are 0-based, months returned are 1-based.
 */
public class TextUnit {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; SUNDAY is 1 there, so the list starts with
	 * Sunday.
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static boolean checkStringGood(String s) {
		return s != null && !s.equals("");
	}

	public static boolean isInteger(String s) {
		// Pattern.matches needs the whole text to match: "-12" passes, while "+12", "1.5" and ""
		// fail.
		return s != null && Pattern.matches("-?\\d+", s);
	}

	public static boolean isMobile(String s) {
		// Eleven digits in all, the first one 1; spaces, '+' or a country code make it fail.
		return s != null && Pattern.matches("1\\d{10}", s);
	}

	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}", s);
	}

	/**
	 * True when the text holds anything but letters, digits, Chinese characters and '_'.
	 */
	public static boolean checkSpecialChar(String s) {
		// The * allows zero characters, so an empty text counts as having no special characters.
		return !Pattern.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]*", s);
	}

	public static String trimAll(String s) {
		return s.replaceAll("\\s", "");
	}

	public static int occurTimes(String s, String sub) {
		int count = 0;
		int index = s.indexOf(sub);
		while (index >= 0) {
			count++;
			// Searching on from the end of each match counts only non-overlapping ones: "aaaa"
			// with "aa" gives 2.
			index = s.indexOf(sub, index + sub.length());
		}
		return count;
	}

	/**
	 * Two decimals with '.', whatever the locale, since callers parse it back with Float.valueOf.
	 */
	public static String makeMoney(float money) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(money);
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Each step divides by 1024 once more: 1000 gives "1000B", 1536 gives "1.50K".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "M";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
	}

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat on each call, since one instance is not safe to share between
		// threads; Locale.CHINA fixes the digits and names used.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static boolean isCurYear(long time) {
		return getYear(time) == getYear(System.currentTimeMillis());
	}

	public static int getYear(long time) {
		return calendar(time).get(Calendar.YEAR);
	}

	public static int getMonth(long time) {
		return calendar(time).get(Calendar.MONTH) + 1;
	}

	public static int getDay(long time) {
		return calendar(time).get(Calendar.DAY_OF_MONTH);
	}

	public static String getWeek(long time) {
		return WEEKS[calendar(time).get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getTimeStrhhmm(long time) {
		return format("HH:mm", time);
	}

	public static String getTimeStrYYMM(long time) {
		return format("yyyy年MM月", time);
	}

	public static Integer getTimeIntegerYYMM(long time) {
		// Year times 100 plus the 1-based month, so the values sort by time: month 12 of one year
		// stays below month 1 of the next.
		return getYear(time) * 100 + getMonth(time);
	}

	public static String getTimeStrYYMMDD(long time) {
		return format("yyyy年MM月dd日", time);
	}

	public static String getTimeStrYYMMDDTwo(long time) {
		return format("yyyy.MM.dd", time);
	}

	public static String getTimeStrYYMMDDNoCurYear(long time) {
		return isCurYear(time) ? format("MM月dd日", time) : getTimeStrYYMMDD(time);
	}

	public static String getTimeStrYYMMDDWEEKNoCurYear(long time) {
		return getTimeStrYYMMDDNoCurYear(time) + " " + getWeek(time);
	}

	public static String getTimeStrYYMMDDWeek(long time) {
		return getTimeStrYYMMDD(time) + " " + getWeek(time);
	}

	public static String getTimeStrYYMMDDWeekhhmm(long time) {
		return getTimeStrYYMMDDWeek(time) + " " + getTimeStrhhmm(time);
	}

	public static String getTimeStrYYMMDDhhmm(long time) {
		return format("yyyy年MM月dd日 HH:mm", time);
	}

	/**
	 * "今天 HH:mm" for a time of today, otherwise the full date and time.
	 */
	public static String getTimeStrYYMMDDhhmmToday(long time) {
		// Compares the formatted dates, so "today" means the same local calendar day, not the last
		// 24 hours.
		if (getTimeStrYYMMDD(time).equals(getTimeStrYYMMDD(System.currentTimeMillis()))) {
			return "今天 " + getTimeStrhhmm(time);
		}
		return getTimeStrYYMMDDhhmm(time);
	}

	private static long dayStart(long time) {
		Calendar c = calendar(time);
		// Rebuilding the time from year, month and day alone gives that day's local midnight.
		return getLongFromDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private static int daysBetween(long from, long to) {
		// Both ends are midnights, so the difference is whole days except across a clock change,
		// where it is an hour off; rounding removes that, so 23 hours still counts as 1 day.
		return (int) Math.round((dayStart(to) - dayStart(from)) / (double) DAY);
	}

	public static String getTimeDayGap(long time) {
		// Positive when the time lies in a later day than today, negative when it has passed.
		int gap = daysBetween(System.currentTimeMillis(), time);
		if (gap > 0) {
			return "还有" + gap + "天";
		} else if (gap == 0) {
			return "就是今天";
		}
		return "已经" + (-gap) + "天";
	}

	/**
	 * Tells whether this year's anniversary of the date has passed.
	 */
	public static String isPassCurYear(long time) {
		long now = System.currentTimeMillis();
		Calendar c = calendar(time);
		// The date moved into the current year; a 29 February becomes 1 March in a year without
		// it, because Calendar rolls the extra day over.
		long thisYear = getLongFromDate(getYear(now), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		int gap = daysBetween(now, thisYear);
		if (gap > 0) {
			return "今年的还有" + gap + "天";
		} else if (gap == 0) {
			return "今年的就是今天";
		}
		return "今年的已过" + (-gap) + "天";
	}

	/**
	 * Days from today to the next anniversary of the date; 0 on the day itself.
	 */
	public static int getNextGap(long time) {
		long now = System.currentTimeMillis();
		Calendar c = calendar(time);
		int year = getYear(now);
		long next = getLongFromDate(year, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Moves to next year only when this year's date is before today, so the day itself gives
		// 0.
		if (dayStart(next) < dayStart(now)) {
			next = getLongFromDate(year + 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		return daysBetween(now, next);
	}

	public static long getLongFromDate(int year, int month, int day) {
		return getLongFromDate(year, month, day, 0, 0);
	}

	public static long getLongFromDate(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time's fields, milliseconds included, so the result starts
		// exactly on the minute.
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	public static int getTotalDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// getActualMaximum gives the month's real length, so month 1 (February) gives 28 or 29
		// depending on the year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The first and the last millisecond of the month.
	 */
	public static long[] getMonthStartEnd(int year, int month) {
		long start = getLongFromDate(year, month, 1);
		// For month 11, month + 1 is 12, which Calendar rolls into January of the next year, so
		// December ends on the year's last millisecond.
		long end = getLongFromDate(year, month + 1, 1) - 1;
		return new long[] { start, end };
	}

	public static long[] getYearStartEnd(int year) {
		return new long[] { getLongFromDate(year, 0, 1), getLongFromDate(year + 1, 0, 1) - 1 };
	}
}
