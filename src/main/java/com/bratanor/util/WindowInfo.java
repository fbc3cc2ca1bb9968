/*
 * Converts between dp and px using the display density, and reports the screen's width and height
 * in pixels; the methods are static and read the metrics of the context passed in.
 */
package com.bratanor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp/px换算
 */
public class WindowInfo {

	private Context context;

	public WindowInfo(Context context) {
		this.context = context;
	}

	/** dp转px, 四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the value: at density 1.5, 3dp gives 4.5 + 0.5,
		// which becomes 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px转dp, 四舍五入 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getWidthDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getHeightDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
