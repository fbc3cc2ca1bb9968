/*
 * Builds paths on external storage and turns stored time strings into display text.
 */
package com.bratanor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 存储卡路径与动态时间的显示
 */
public class AllUtill {

	/** 存储卡根目录, 以"/"结尾 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/** 创建目录(含上级目录) */
	public static File creatDir2SDCard(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 今天/昨天/前天 HH:mm, 其它为 yyyy-MM-dd HH:mm. A time that cannot be read comes back as
	 * it was.
	 */
	public static String getFormatTime(String time) {
		// DateUtil decides both whether the string parses and which day label is shown; only the
		// HH:mm part is formatted here.
		Date date = DateUtil.formatDate(time);
		if (date == null) {
			return time;
		}
		String day = DateUtil.displayDay(date.getTime());
		return day + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
	}

	/** "yyyy-MM-dd HH:mm" 拆成 {年, 月, 日, 时分} */
	public static String[] getFormatTimeArray(String time) {
		// Splits on every hyphen and space, so "yyyy-MM-dd HH:mm" gives four parts. A doubled
		// space would add an empty part.
		return time.trim().split("[- ]");
	}
}
