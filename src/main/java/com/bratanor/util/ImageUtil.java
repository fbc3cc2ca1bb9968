/*
 * Writes a bitmap as a JPEG at the given quality to a path, creating missing parent folders, and
 * reports whether it succeeded.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtil {

	/** 把聊天背景图按JPEG质量quality写到path, 成功返回true */
	public static boolean saveBackgroundImage(Context context, String path, Bitmap bitmap, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Returns compress's own result, so a bitmap that cannot be encoded gives false even
			// though the file was created.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path; a close error is ignored, and the earlier result
			// stands.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
