/*
 * Keeps per-conversation unread counts as integers in a preferences file named after the logged-in
 * user's id, so switching users switches files; all access goes through getPreferences.
 */
package com.bratanor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratanor.edusun.base.EduSunApp;

import java.util.Map;

/**
 * 会话未读消息数缓存，按会话id（群id或用户id）保存在 "sp_msg"+用户id 中
 * （EduSunApp.deleteMsgCache 删除的就是这个文件）
 */
public class MsgCache {

	private static SharedPreferences getPreferences(Context context) {
		// A null context falls back to the application context, which getUnRead and getUnCount
		// always use.
		if (context == null) {
			context = EduSunApp.context;
		}
		return context.getSharedPreferences("sp_msg" + StaticData.getInstance().getUserID(), Context.MODE_PRIVATE);
	}

	/**
	 * 修改未读数：count大于0时累加，等于0时清除该会话的未读数，小于0时清除全部会话的未读数
	 * @param context 为null时使用EduSunApp.context
	 * @param id 群id或用户id
	 * @param count
	 */
	public static synchronized void addCount(Context context, String id, int count) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (count < 0) {
			editor.clear();
		} else if (count == 0) {
			editor.remove(id);
		} else {
			// Adds to the stored value, with a missing value counting as 0; for example, 2 stored
			// plus 3 gives 5.
			editor.putInt(id, preferences.getInt(id, 0) + count);
		}
		// commit writes before returning, so a read right after sees the new count.
		editor.commit();
	}

	/**
	 * 某会话的未读数
	 */
	public static int getUnRead(String id) {
		return getPreferences(null).getInt(id, 0);
	}

	/**
	 * 全部会话的未读数
	 */
	public static int getUnCount() {
		int count = 0;
		for (Map.Entry<String, ?> entry : getPreferences(null).getAll().entrySet()) {
			// Sums only integer values; for example, counts of 3 and 2 give 5.
			if (entry.getValue() instanceof Integer) {
				count += (Integer) entry.getValue();
			}
		}
		return count;
	}
}
