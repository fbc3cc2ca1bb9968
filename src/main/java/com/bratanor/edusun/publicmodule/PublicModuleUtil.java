/*
 * Keeps the attachment state of a publishing screen in one private SharedPreferences file, so it
 * lasts across screens and restarts until it is overwritten. It stores the selected photo count,
 * the voice count, and the path where a camera shot is saved. Every getter has a default, so unset
 * values read as 0 or "".
 */
package com.bratanor.edusun.publicmodule;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 发布模块(作业、通知、问答等)的附件状态：已选图片数、录音数和拍照保存路径，存于SharedPreferences
 */
public class PublicModuleUtil {

	private static final String SP_NAME = "PublicModule";

	private static final String PHOTO_COUNT = "photoCount";
	private static final String VOICE_COUNT = "voiceCount";
	private static final String PHOTO_PATH = "photoPath";

	/**
	 * The file is looked up by name on every call; nothing is cached here.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** 设置已选图片数 */
	public static void setPhotoCount(Context context, int count) {
		// commit writes synchronously, so the next get from any screen sees the new count.
		getPreferences(context).edit().putInt(PHOTO_COUNT, count).commit();
	}

	/** 已选图片数，未设置时为0 */
	public static int getPhotoCount(Context context) {
		return getPreferences(context).getInt(PHOTO_COUNT, 0);
	}

	/** 设置录音数 */
	public static void setVoiceCount(Context context, int count) {
		getPreferences(context).edit().putInt(VOICE_COUNT, count).commit();
	}

	/** 录音数，未设置时为0 */
	public static int getVoiceCount(Context context) {
		return getPreferences(context).getInt(VOICE_COUNT, 0);
	}

	/** 设置拍照图片的保存路径 */
	public static void setPhotoPath(Context context, String path) {
		// The path is stored before the camera is used and read back after, so it outlives the
		// screen being recreated in between.
		getPreferences(context).edit().putString(PHOTO_PATH, path).commit();
	}

	/** 拍照图片的保存路径，未设置时为"" */
	public static String getPhotoPath(Context context) {
		return getPreferences(context).getString(PHOTO_PATH, "");
	}
}
