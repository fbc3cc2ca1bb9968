/*
 * Reads the device's current local time through Android's Time and reports it in several forms. An
 * instance keeps one snapshot of the fields taken at construction. The static methods each read
 * the clock again and return formatted strings, seconds since midnight, or file names.
 */
package com.bratanor.util;

import android.text.format.Time;

/**
 * 获取当前时间
 * 
 */
public class CurrentDate {

	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	/**
	 * Fields are filled once here, so the getters keep returning construction-time values however
	 * long the object lives.
	 */
	public CurrentDate() {
		Time tm = new Time();
		tm.setToNow();
		this.year = tm.year;
		// Time counts months from 0, so adding 1 gives 1 to 12; January 0 becomes 1.
		this.month = tm.month + 1;
		this.day = tm.monthDay;

		this.hour = tm.hour;
		this.minute = tm.minute;
		this.second = tm.second;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public static String getCurrentDate() {
		Time tm = new Time();
		tm.setToNow();
		int year = tm.year;
		int month = tm.month + 1;
		int day = tm.monthDay;
		String sMonth = String.valueOf(month);
		String sDay = String.valueOf(day);

		// Month and day are padded to two digits, so month 3 and day 5 give "year-03-05". The year
		// is not padded.
		if (month < 10) {
			sMonth = "0" + sMonth;
		}
		if (day < 10) {
			sDay = "0" + sDay;
		}
		return year + "-" + sMonth + "-" + sDay;
	}

	public static String getCurrentTime() {
		Time tm = new Time();
		tm.setToNow();

		int hour = tm.hour;
		int minute = tm.minute;
		int second = tm.second;
		String sHour = String.valueOf(hour);
		String sMinute = String.valueOf(minute);
		String sSecond = String.valueOf(second);

		// Each field is padded to two digits; 9 hours, 7 minutes and 2 seconds give "09:07:02".
		if (hour > -1 && hour < 10) {
			sHour = "0" + sHour;
		}
		if (minute > -1 && minute < 10) {
			sMinute = "0" + sMinute;
		}
		if (second > -1 && second < 10) {
			sSecond = "0" + sSecond;
		}

		return sHour + ":" + sMinute + ":" + sSecond;
	}

	public static int getCurrentTime_Second() {
		Time tm = new Time();
		tm.setToNow();

		int hour = tm.hour;
		int minute = tm.minute;
		int second = tm.second;

		// For example, 1:02:03 gives 3600 + 120 + 3 = 3723.
		return hour * 3600 + minute * 60 + second;
	}

	public static String getPhotoName() {
		String name = ".jpg";
		Time tm = new Time();
		tm.setToNow();

		int year = tm.year;
		int month = tm.month + 1;
		int day = tm.monthDay;

		int hour = tm.hour;
		int minute = tm.minute;
		int second = tm.second;

		// No zero padding is applied here. Month 3, day 5 at 9:07:02 gives "year-3-5 9.7.2.jpg".
		return year + "-" + month + "-" + day + " " + hour + "." + minute
				+ "." + second + name;
	}

	public static String getVoiceName() {
		String name = "";
		Time tm = new Time();
		tm.setToNow();

		int year = tm.year;
		int month = tm.month + 1;
		int day = tm.monthDay;

		int hour = tm.hour;
		int minute = tm.minute;
		int second = tm.second;

		// Same pattern as getPhotoName, but with the empty suffix held in name.
		return year + "-" + month + "-" + day + " " + hour + "." + minute
				+ "." + second + name;
	}

	public static String getRemoteFileName(String dateStr, int type) {
		// Colons become dots. Type 1 appends ".jpg", type 2 appends nothing, and any other type
		// returns null. A null dateStr throws here.
		String dateName = dateStr.replaceAll(":", ".");
		if (type == 1) {
			dateName += ".jpg";
		} else if (type == 2) {
			dateName += "";

		} else {
			dateName = null;
		}
		return dateName;
	}

	public static String getSplitTime(String tm) {
		String time = "";
		if (tm != null && !tm.equals("")) {
			try {
				int index1 = tm.indexOf("-");
				// Text after the first '-' is kept. With two or more colons, text from the last
				// colon on is cut, so "Y-03-05 09:07:02" gives "03-05 09:07". With no '-', indexOf
				// gives -1 and the whole string is used.
				if (tm.indexOf(":") != -1 && tm.indexOf(":") != tm.lastIndexOf(":")) {
					time = tm.substring(index1 + 1, tm.lastIndexOf(":"));
				} else {
					time = tm.substring(index1 + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return time;
	}
}
