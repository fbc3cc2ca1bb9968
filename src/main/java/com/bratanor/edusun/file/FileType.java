/*
 * Derives a file type from the file name alone; the file's content is never read.
 */
package com.bratanor.edusun.file;

import java.io.File;
import java.util.Locale;

/**
 * 文件类型
 */
public class FileType {

	/**
	 * 文件的类型，即小写的扩展名（"report.PDF" 为 "pdf"），没有扩展名时为 ""
	 */
	public static String getFileType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		// Locale.US keeps the result the same whatever the device language.
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}
}
