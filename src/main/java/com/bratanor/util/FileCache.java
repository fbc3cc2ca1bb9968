/*
 * Maps a url to a File inside one cache folder chosen at construction, creating the folder when it
 * is missing; getFile only builds the path and never checks whether the file exists.
 */
package com.bratanor.util;

import android.content.Context;

import com.bratanor.data.FileCacheUtil;

import java.io.File;

/**
 * 图片文件缓存. Each url maps to one file named by the url's hash code in the folder that
 * FileCacheUtil gives for the cache type (2 images, 6 head photos); without a type the app's
 * cache folder is used.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public FileCache(Context context, int type) {
		cacheDir = FileCacheUtil.getInstance(context).getCachePath(type);
		// Falls back to the app cache's "images" folder when FileCacheUtil gives no folder for
		// this type.
		if (cacheDir == null) {
			cacheDir = new File(context.getCacheDir(), "images");
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		// The name is the decimal String.hashCode, so it may begin with '-'.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);
	}
}
