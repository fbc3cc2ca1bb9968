/*
 * Maps a file extension to a chat icon. Image files that exist locally get a 96 by 96 thumbnail
 * instead. getFileType just forwards to FileType, so both give the same type string.
 */
package com.bratanor.edusun.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bratanor.edusun.R;
import com.bratanor.util.FileUtils;
import com.bratanor.util.PhotoProcess;

import java.io.File;
import java.util.Locale;

/**
 * 聊天文件的类型与图标
 */
public class FileUtil {

	/**
	 * Same result as FileType.getFileType. For example "Notes.TXT" gives "txt".
	 */
	public static String getFileType(File file) {
		return FileType.getFileType(file);
	}

	/**
	 * 聊天中文件的图标：本地存在的图片用其缩略图，其他按类型（扩展名）选图标
	 *
	 * @param path 本地路径，没有本地文件时可为 "-1" 或文件名
	 */
	public static Drawable getChatFileDrawable(Context context, String path, String fileType) {
		// Lowercased again because callers may pass a type not made by FileType. null counts as
		// having no extension.
		String type = fileType == null ? "" : fileType.toLowerCase(Locale.US);
		int res;
		if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif") || type.equals("bmp")) {
			// Only image types try a thumbnail. If the path does not exist or decoding returns
			// null, the generic image icon is used.
			if (path != null && FileUtils.checkFilePathExists(path)) {
				Bitmap bitmap = PhotoProcess.getSmallPhoto(path, 96, 96);
				if (bitmap != null) {
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			}
			res = R.drawable.file_icon_jpg;
		} else if (type.equals("doc") || type.equals("docx") || type.equals("wps")) {
			res = R.drawable.file_icon_doc;
		} else if (type.equals("xls") || type.equals("xlsx")) {
			res = R.drawable.file_icon_xls;
		} else if (type.equals("ppt") || type.equals("pptx")) {
			res = R.drawable.file_icon_ppt;
		} else if (type.equals("pdf")) {
			res = R.drawable.file_icon_pdf;
		} else if (type.equals("txt") || type.equals("log")) {
			res = R.drawable.file_icon_txt;
		} else if (type.equals("html") || type.equals("htm")) {
			res = R.drawable.file_icon_html;
		} else if (type.equals("zip") || type.equals("rar") || type.equals("7z")) {
			res = R.drawable.file_icon_zip;
		} else if (type.equals("apk")) {
			res = R.drawable.file_icon_apk;
		} else if (type.equals("mp3") || type.equals("wav") || type.equals("amr") || type.equals("aac")) {
			res = R.drawable.file_icon_mp3;
		} else if (type.equals("mp4") || type.equals("3gp") || type.equals("avi") || type.equals("mkv") || type.equals("mov")) {
			res = R.drawable.file_icon_video;
		} else if (type.equals("")) {
			res = R.drawable.file_icon_default;
		} else {
			res = R.drawable.file_icon_other;
		}
		return context.getResources().getDrawable(res);
	}
}
