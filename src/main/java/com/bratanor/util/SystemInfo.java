/*
 * Reports device facts: free external storage in KiB, the SDK level, and the app's versionName,
 * which is cached in StaticValue.VERSION. Every method uses the static context taken from
 * EduSunApp.context when the class loads, not the Context passed to getInstance.
 */
package com.bratanor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bratanor.edusun.base.EduSunApp;

import java.io.File;

public class SystemInfo {

	private static Context context = EduSunApp.context;

	private SystemInfo(Context context) {
	}

	public static SystemInfo getInstance(Context Context) {
		return new SystemInfo(context);
	}

	public WindowInfo getWindowInfo() {
		return new WindowInfo(context);
	}

	public long getAvailableStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File pathFile = Environment.getExternalStorageDirectory();

			android.os.StatFs statfs = new android.os.StatFs(
					pathFile.getPath());

			long nTotalBlocks = statfs.getAvailableBlocks();
			
			long nBlocSize = statfs.getBlockSize();
			
			// Both factors are long, so the product cannot overflow int; for example, 1000 blocks
			// of 4096 bytes give 4,096,000 / 1024 = 4000 KiB.
			long nAvailaBlock = nTotalBlocks * nBlocSize / 1024;
			return nAvailaBlock;

		}
		return 0;
	}

	public int getAndroidSystemVer() {
		// Returned as-is when the SDK string does not parse.
		int vercode = 8;
		try {
			vercode = Integer.parseInt(android.os.Build.VERSION.SDK);
		} catch (Exception e) {

		}
		return vercode;
	}
	public String getEduSunSystemVer() {
		// If the lookup throws, VERSION stays empty and the next call tries again.
		if ("".equals(StaticValue.VERSION)) {
			PackageInfo pginfo = null;
			try {
				pginfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				StaticValue.VERSION = pginfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return StaticValue.VERSION;
	}
}
