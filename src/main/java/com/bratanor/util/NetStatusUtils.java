/*
 * Reports whether the system's active network is connected, treating a missing ConnectivityManager
 * or the lack of an active network as offline.
 */
package com.bratanor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetStatusUtils {

	/** 有可用且已连接的网络 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the fully connected state counts; a network that is still connecting gives false.
		return info != null && info.isConnected();
	}
}
