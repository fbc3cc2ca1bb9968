/*
 * Static helpers for paths and sizes; the path methods accept null and return false, 0 or ""
 * instead of throwing.
 */
package com.bratanor.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件路径、大小与类型
 */
public class FileUtils {

	public static boolean checkFilePathExists(String path) {
		// An empty path counts as missing without touching the file system.
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** 文件字节数, 文件不存在时为0 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File f = new File(path);
		return f.exists() ? f.length() : 0;
	}

	/** 字节数显示为 B, K, M, G */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Steps are powers of 1024, with up to two decimals and trailing zeros dropped: 500 gives
		// 500B, 1536 gives 1.5K, 1048576 gives 1M.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "M";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "G";
	}

	/** 路径最后一个"/"之后的文件名 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no '/', lastIndexOf is -1 and the whole path comes back; a path ending in '/' gives
		// "".
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/** 扩展名(不含"."), 没有时为"" */
	public static String getFileFormat(String name) {
		if (name == null) {
			return "";
		}
		String fileName = getFileName(name);
		// Only the name after the last '/' is searched, so "a.b/c" gives "", while "x.tar.gz"
		// gives "gz".
		int dot = fileName.lastIndexOf(".");
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	public static boolean deleteFileWithPath(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		// False both when the file is missing and when the delete fails.
		return f.exists() && f.delete();
	}
}
