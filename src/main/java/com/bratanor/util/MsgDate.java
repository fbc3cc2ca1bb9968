/*
 * Holds a message time parsed into numeric fields and formats it as a chat label. setMsgDate must
 * run first, since getTimeShow returns "" while date is null or empty; getTimeInterval compares
 * two instances to the second.
 */
package com.bratanor.util;

import android.text.format.Time;

public class MsgDate {
	private String date;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private boolean showOrNot = false;

	// ====计算日期显示title====
	public String getTimeShow() {
		String timeStr = "";
		if (date != null && !date.equals(""))// 如果传来的String数据有效
		{
			Time crtTime = new Time();
			crtTime.setToNow();
			int crtYear = crtTime.year;
			int crtMonth = crtTime.month + 1;
			int crtDay = crtTime.monthDay;
			int crtHour = crtTime.hour;
			int crtMinute = crtTime.minute;
			String hourStr = "" + hour;
			String minuteStr = "" + minute;
			if (hour < 10)
				hourStr = "0" + hourStr;
			if (minute < 10)
				minuteStr = "0" + minuteStr;

			// Android Time months start at 0, hence crtMonth adds 1. The label drops parts as the
			// time nears now: an earlier year shows everything, an earlier month drops the year,
			// three or more days back shows month and day, and two or one day back show 前天 and 昨天.
			if (year < crtYear)
				timeStr = timeStr + year + "年 " + month + "月" + day + "日 "
						+ hourStr + ":" + minuteStr;
			else if (month < crtMonth)
				timeStr = timeStr + month + "月" + day + "日 " + hourStr + ":"
						+ minuteStr;
			else {
				// Within the same hour under 10 minutes ago nothing shows, e.g. 09:05 seen at
				// 09:12 gives "", at 10:01 "09:05".
				if ((crtDay - day) > 2)
					timeStr = timeStr + month + "月" + day + "日 " + hourStr
							+ ":" + minuteStr;
				else if ((crtDay - day) == 2)
					timeStr = timeStr + "前天 " + hourStr + ":" + minuteStr;
				else if ((crtDay - day) == 1)
					timeStr = timeStr + "昨天 " + hourStr + ":" + minuteStr;
					else {
						// 如果在10分钟间隔以内不显示时间
						if (((crtHour - hour) == 0) && (crtMinute - minute < 10))
							timeStr = "";
						else
							timeStr = timeStr + hourStr + ":" + minuteStr;
					}
			}
		}
		return timeStr;
	}

	// ====将一条msg数据中的发送时间转换成(年月日时分秒)数字====
	public void setMsgDate(String stm) {
		// Expects "yyyy-MM-dd HH:mm:ss", splitting at both '-', the first space and the first two
		// ':'; a missing separator changes nothing. The second takes exactly two chars, fewer
		// throws, and a non-numeric part throws after earlier fields are set, leaving date
		// unchanged.
		if (stm != null) {
			int index1 = stm.indexOf("-");
			if (index1 != -1) {
				int index2 = stm.indexOf("-", index1 + 1);
				if (index2 != -1) {
					int index3 = stm.indexOf(" ");
					if (index3 != -1) {
						int index4 = stm.indexOf(":");
						if (index4 != -1) {
							int index5 = stm.indexOf(":", index4 + 1);
							if (index5 != -1) {
								year = Integer
										.parseInt(stm.substring(0, index1));
								month = Integer.parseInt(stm.substring(
										index1 + 1, index2));
								day = Integer.parseInt(stm.substring(
										index2 + 1, index3));
								hour = Integer.parseInt(stm.substring(
										index3 + 1, index4));
								minute = Integer.parseInt(stm.substring(
										index4 + 1, index5));
								String s = stm.substring(index5 + 1,
										index5 + 3);
								second = Integer.parseInt(s);
								date = stm;
							}
						}
					}
				}
			}
		}
	}

	// ====获得两个MsgDate的时间间隔(同年月日时的格式)====
	/**
	 * 两个时间差-秒
	 */
	public int getTimeInterval(MsgDate dateLast, MsgDate dateCurrent) {
		// Only times in the same hour of the same day are compared, else -1; e.g. 10:05:50 then
		// 10:07:10 gives (7-5)*60+(10-50) = 80 seconds.
		if ((dateLast != null) && (dateCurrent != null))// 如果传来的数据有效
		{
			if (dateCurrent.year == dateLast.year
					&& dateCurrent.month == dateLast.month
					&& dateCurrent.day == dateLast.day
					&& dateCurrent.hour == dateLast.hour) {
				int timeInterval = Math.abs((dateCurrent.minute
						- dateLast.minute)
						* 60 + (dateCurrent.second - dateLast.second));
				return timeInterval;
			} else
				return -1;
		} else
			return -1;
	}

	public boolean getShowOrNot() {
		return showOrNot;
	}

	public void setShowOrNot(boolean showOrNot) {
		this.showOrNot = showOrNot;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

}
