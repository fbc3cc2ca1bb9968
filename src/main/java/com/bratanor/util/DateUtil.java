/*
 * Parses time strings by trying several patterns in turn, and turns dates into the labels shown in
 * chat and message lists. Most labels rest on daysAgo, which compares calendar days at local
 * midnight, and on sameYear, which picks between the month-day and full-date forms. Every
 * formatter is created per call, so the methods share no mutable state.
 */
package com.bratanor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. Server times come as "yyyy-MM-dd HH:mm:ss"; the pickers give "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

	/**
	 * The order matters: parse ignores trailing text, so putting "yyyy-MM-dd" first would accept
	 * "2020-01-02 10:11" and silently drop the time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, where Sunday is 1.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 当前时间按给定格式输出 */
	public static String getSystemDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 字符串转日期, 无法解析时返回null */
	public static Date formatDate(String time) {
		try {
			return parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date parse(String time) throws ParseException {
		if (time == null) {
			// Null becomes a ParseException, so formatDate returns null and isAfterHowLong throws
			// a checked error instead of a NullPointerException.
			throw new ParseException("null", 0);
		}
		String t = time.trim();
		for (String p : PATTERNS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them into the next year.
				sdf.setLenient(false);
				return sdf.parse(t);
			} catch (ParseException e) {
			}
		}
		// Reached only when no pattern matches; the exception carries the untrimmed input.
		throw new ParseException(time, 0);
	}

	/** Whole days from the date's day to today: 0 today, 1 yesterday, negative in the future. */
	private static int daysAgo(Date date) {
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		clearTime(today);
		clearTime(c);
		// Both calendars sit at local midnight, so the gap is whole days, or 23 or 25 hours across
		// a daylight-saving change; rounding still counts that correctly, since 23/24 = 0.96
		// rounds to 1.
		return (int) Math.round((today.getTimeInMillis() - c.getTimeInMillis()) / (24d * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static boolean sameYear(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 聊天时间: 刚刚, N分钟前, 今天/昨天/前天 HH:mm, MM-dd HH:mm, 往年 yyyy-MM-dd HH:mm */
	public static String getTimeDiffDesc(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		int days = daysAgo(date);
		// The relative forms apply only to past times on the current day; a future time has a
		// negative diff and falls through to 今天 HH:mm.
		if (days == 0 && diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		}
		// Days must also be 0, so a time 20 minutes ago that lies before midnight shows as 昨天
		// 23:50 rather than in minutes.
		if (days == 0 && diff >= 0 && diff < 60 * 60 * 1000) {
			// Whole minutes, truncated: 119 seconds ago gives 1分钟前.
			return diff / (60 * 1000) + "分钟前";
		}
		String hm = format(date, "HH:mm");
		if (days == 0) {
			return "今天 " + hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		} else if (days == 2) {
			return "前天 " + hm;
		} else if (sameYear(date)) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** 消息列表时间: 今天 HH:mm, 昨天, 今年 MM-dd, 往年 yyyy-MM-dd */
	public static String getTimeDisplay(Date date) {
		if (date == null) {
			return "";
		}
		int days = daysAgo(date);
		if (days == 0) {
			return format(date, "HH:mm");
		} else if (days == 1) {
			return "昨天";
		} else if (sameYear(date)) {
			return format(date, "MM-dd");
		}
		return format(date, "yyyy-MM-dd");
	}

	/** 时长(毫秒)转 mm:ss, 一小时以上为 H:mm:ss */
	public static String lengthTime(long millis) {
		// Negative durations are clamped to 0 and shown as 00:00.
		long total = millis / 1000;
		if (total < 0) {
			total = 0;
		}
		// For example, 3725000 ms is 3725 s, which is h 1, m 2 and s 5, printed 1:02:05; 65000 ms
		// prints 01:05.
		long h = total / 3600;
		long m = total % 3600 / 60;
		long s = total % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	/** 日期是星期几 */
	public static String DateToWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** end减start的毫秒数 */
	public static long isAfterHowLong(String end, String start) throws ParseException {
		// end is parsed first, and either string failing throws ParseException; the result is
		// positive when end is later.
		return parse(end).getTime() - parse(start).getTime();
	}

	/** 只取日期部分 yyyy-MM-dd */
	public static String parseTime(String time) {
		Date date = formatDate(time);
		// Input that cannot be parsed, including null, is returned unchanged.
		return date == null ? time : format(date, "yyyy-MM-dd");
	}

	/** 今天, 昨天, 前天, 其它为 yyyy-MM-dd */
	public static String displayDay(long millis) {
		Date date = new Date(millis);
		int days = daysAgo(date);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		return format(date, "yyyy-MM-dd");
	}

	/** 时分 HH:mm */
	public static String formatHour(String time) {
		Date date = formatDate(time);
		// Unlike parseTime, input that cannot be parsed gives an empty string.
		return date == null ? "" : format(date, "HH:mm");
	}

	/** yyyy-MM-dd 中的日 */
	public static String stringformatDay(String day) {
		String[] parts = day.split("-");
		// Takes the text after the last '-', so "2020-03-07" gives "07", and a string without '-'
		// comes back whole.
		return parts[parts.length - 1];
	}

	/** yyyy-MM-dd 中的月, 如 "3月" */
	public static String stringformatMonth(String day) {
		String[] parts = day.split("-");
		if (parts.length < 2) {
			return "";
		}
		try {
			// parseInt drops leading zeros, so "03" gives 3月; a month part that is not a number is
			// returned as it stands, without 月.
			return Integer.parseInt(parts[1]) + "月";
		} catch (NumberFormatException e) {
			return parts[1];
		}
	}
}
