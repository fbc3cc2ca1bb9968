/*
 * Holds login details and server settings as string or int preferences in one private file,
 * through a lazily created process-wide instance bound to the application context. Every setter
 * commits at once, and every string getter reads a missing key as an empty string. Class ids are
 * kept as one comma-separated value and split on read.
 */
package com.bratanor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.xml.bean.ClassInfo;

/**
 * 登录用户与服务器地址，保存在 shared_prefs/StaticData.xml 中，重启后仍然有效
 */
public class StaticData {
	private static final String SP_NAME = "StaticData";

	private static StaticData instance;

	private final SharedPreferences sp;

	private StaticData(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized StaticData getInstance() {
		if (instance == null) {
			// Uses EduSunApp.context, so that context must be set before the first call.
			instance = new StaticData(EduSunApp.context);
		}
		return instance;
	}

	/** 清除登录信息 */
	public void clearInstance() {
		// Erases every key in the file, then drops the instance so the next getInstance builds a
		// fresh one. References held elsewhere still point at the old object.
		sp.edit().clear().commit();
		instance = null;
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUserID() { return get("userID"); }
	public void setUserID(String v) { put("userID", v); }

	public String getUserPWD() { return get("userPWD"); }
	public void setUserPWD(String v) { put("userPWD", v); }

	public String getLoginName() { return get("loginName"); }
	public void setLoginName(String v) { put("loginName", v); }

	public String getUserName() { return get("userName"); }
	public void setUserName(String v) { put("userName", v); }

	public String getRoleType() { return get("roleType"); }
	public void setRoleType(String v) { put("roleType", v); }

	/**
	 * Stored as an int and read back as 0 when absent; IMPT works the same way.
	 */
	public int getRoleId() { return sp.getInt("roleId", 0); }
	public void setRoleId(int v) { sp.edit().putInt("roleId", v).commit(); }

	public String getHeadUrl() { return get("headUrl"); }
	public void setHeadUrl(String v) { put("headUrl", v); }

	/** 学校ID */
	public String getScID() { return get("scID"); }
	public void setTeacherScID(String v) { put("scID", v); }

	/** 所在班级，多个班级以逗号分隔 */
	public void setTeacherClsId(String v) { put("clsId", v); }

	public String[] getTeacher_CLID() {
		String ids = get("clsId");
		// An empty value yields an empty array instead of split's one-element array; for example,
		// "c1,c2" gives {"c1","c2"}.
		return ids.length() == 0 ? new String[0] : ids.split(",");
	}

	public String[] getTeacher_CLName() {
		String[] ids = getTeacher_CLID();
		String[] names = new String[ids.length];
		// Names stay parallel to getTeacher_CLID by index; a class missing from the local database
		// gets an empty name.
		for (int i = 0; i < ids.length; i++) {
			ClassInfo info = DbUtil.getInstance().getClassInfo(ids[i]);
			names[i] = info == null ? "" : info.getName();
		}
		return names;
	}

	/** 家长：孩子所在的班级 */
	public String getClassid() {
		String[] ids = getTeacher_CLID();
		// Takes the first stored class id, or an empty string when none is stored.
		return ids.length == 0 ? "" : ids[0];
	}

	public String getsubId() { return get("subId"); }
	public void setsubId(String v) { put("subId", v); }

	public void setsubName(String v) { put("subName", v); }

	public void setChangePW(boolean v) { sp.edit().putBoolean("changePW", v).commit(); }

	public String GetWSIP() { return get("WSIP"); }
	public void SetWSIP(String v) { put("WSIP", v); }

	public String GetWSPT() { return get("WSPT"); }
	public void SetWSPT(String v) { put("WSPT", v); }

	public String GetWSSP() { return get("WSSP"); }
	public void SetWSSP(String v) { put("WSSP", v); }

	public String GetIMIP() { return get("IMIP"); }
	public void SetIMIP(String v) { put("IMIP", v); }

	public int GetIMPT() { return sp.getInt("IMPT", 0); }
	public void SetIMPT(int v) { sp.edit().putInt("IMPT", v).commit(); }

	/** XMPP域名 */
	public String GetDM() { return get("DM"); }
	public void SetDM(String v) { put("DM", v); }

	public String GetFileServerIP() { return get("FSIP"); }
	public void SetFileServerIP(String v) { put("FSIP", v); }

	public String getFSPT() { return get("FSPT"); }
	public void SetFSPT(String v) { put("FSPT", v); }

	public String GetUPSP() { return get("UPSP"); }
	public void SetUPSP(String v) { put("UPSP", v); }

	public String GetDESP() { return get("DESP"); }
	public void SetDESP(String v) { put("DESP", v); }
}
