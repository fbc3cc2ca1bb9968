/*
 * Wraps one named preferences file with typed getters and setters. It stores login details, flags,
 * per-id versions and refresh times, a comma-joined list of saved accounts, and per-account
 * password and avatar strings. Every setter writes through the single editor created in the
 * constructor and commits at once, so the value is on disk when the call returns.
 */
package com.bratanor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String fileName) {
		// Mode 0 is MODE_PRIVATE, and the editor obtained here is reused by every setter.
		sp = context.getSharedPreferences(fileName, 0);
		editor = sp.edit();

	}

	public void setId(String loginName) {
		editor.putString("loginName", loginName);
		editor.commit();
	}

	public String getId() {
		return sp.getString("loginName", "");
	}

	public void setPasswd(String passwd) {
		editor.putString("passwd", passwd);
		editor.commit();
	}

	public String getPasswd() {
		return sp.getString("passwd", "");
	}
	public void setUserId(String id) {
		editor.putString("id", id);
		editor.commit();
	}

	public String getUserId() {
		return sp.getString("id", "");
	}

	public void setIsSavePassword(boolean savePassword) {
		editor.putBoolean("savePassword", savePassword);
		editor.commit();
	}

	public boolean getIsSavePassword() {
		// The save-password, auto-login and first-run flags all default to true when never
		// written.
		return sp.getBoolean("savePassword", true);
	}

	public void setIsAutoLogin(boolean autoLogin) {
		editor.putBoolean("autoLogin", autoLogin);
		editor.commit();
	}

	public boolean getIsAutoLogin() {
		return sp.getBoolean("autoLogin", true);
	}

	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	public boolean getisFirst() {
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 版本更新
	 * */
	public void setVersion(String version) {
		editor.putString("version", version);
		editor.commit();
	}

	public String getVersion() {
		return sp.getString("version", "");
	}

	/**
	 * 数据版本
	 * */
	public void setDataVersion(String id, String version) {
		// Per-id keys are built as id plus a fixed suffix; id 42 gives "42dataversion", so
		// different ids get different entries.
		editor.putString(id + "dataversion", version);
		editor.commit();
	}

	public String getDataVersion(String id) {
		return sp.getString(id + "dataversion", "");
	}

	/**
	 * 存储是否更新
	 * */
	public void setUpdata(String id, boolean updata) {
		editor.putBoolean(id + "updata", updata);
		editor.commit();
	}

	public boolean getUpdata(String id) {
		return sp.getBoolean(id + "updata", false);
	}

	/**
	 * 设置上次刷新的时间
	 * */
	public void setPullRefreshTime(String id, String time) {
		editor.putString(id + "prefreshtime", time);
		editor.commit();
	}

	public String getPullRefreshTime(String id) {
		return sp.getString(id + "prefreshtime", "");
	}
	/**
	 * 设置上次刷新本地的时间
	 * */
	public void setLocalPullRefreshTime(String id, String time) {
		editor.putString(id + "localprefreshtime", time);
		editor.commit();
	}

	public String getLocalPullRefreshTime(String id) {
		return sp.getString(id + "localprefreshtime", "");
	}

	/**
	 * 用户账号对应的密码和头像地址
	 * */
	public void setUserPasswordAndheadurl(String id, String password, String headurl) {
		// The account id itself is the key, and the value is "password,headurl". For example,
		// "pw,a.png" gives getPassword "pw" and getHeadurl "a.png", while a comma inside the
		// password would shift both parts.
		editor.putString(id, password + "," + headurl);
		editor.commit();
	}

	public String getPassword(String id) {
		return sp.getString(id, "").split(",")[0];
	}

	public String getHeadurl(String id) {
		String[] str = sp.getString(id, "").split(",");
		// With no comma stored, as after setUserLoginName, split yields one part and an empty head
		// url is returned.
		return str.length >= 2 ? sp.getString(id, "").split(",")[1] : "";
	}

	/**
	 * 用户账号对应的name
	 * */
	public void setUserLoginName(String id, String loginName) {
		// Writes to the same key as setUserPasswordAndheadurl, replacing any stored password and
		// head url.
		editor.putString(id, loginName);
		editor.commit();
	}

	public String getLoginName(String id) {
		return sp.getString(id, "").split(",")[0];
	}

	/**
	 * <p>
	 * 删除该账号
	 * </p>
	 *
	 * @param id
	 */
	public void remove(String id) {
		// hisId holds the saved account ids joined by commas. For example, "a,b,c" with id "a"
		// rebuilds to "b,c", and the empty check keeps a leading comma out when the first id is
		// the one removed.
		String[] arrayId = getAllAccount();
		String ids = "";
		for (int i = 0; i < arrayId.length; i++) {
			if (!id.equals(arrayId[i])) {
				if (i == 0) {
					ids = arrayId[i];
				} else {
					if ("".equals(ids)) {
						ids = arrayId[i];
					} else {
						ids = ids + "," + arrayId[i];
					}
				}

			}
		}

		editor.putString("hisId", ids);
		// Also drops the per-account value stored under the id itself.
		editor.remove(id);
		editor.commit();
	}

	/**
	 * <p>
	 * 保存账号到本地
	 * </p>
	 *
	 * @param id 账号
	 */
	public void setSaveAccount(String id) {
		String[] arrayId = getAllAccount();
		String ids = "";
		for (int i = 0; i < arrayId.length; i++) {
			// An id already in the list ends the call with nothing written, so each account
			// appears once, in the order it was first saved.
			if (id.equals(arrayId[i])) {
				return;
			} else {
				if (i == 0) {
					ids = arrayId[i];
				} else {
					ids = ids + "," + arrayId[i];
				}
			}
		}

		// An empty preference splits into one empty element, so the rebuilt list is empty and the
		// new id becomes the whole value. Otherwise the id is appended, so "a,b" plus "c" gives
		// "a,b,c".
		if ("".equals(ids)) {
			ids = id;
		} else {
			ids = ids + "," + id;
		}

		editor.putString("hisId", ids);
		editor.commit();
	}

	public String[] getAllAccount() {
		// An empty preference yields a one-element array holding an empty string, not an empty
		// array.
		String[] arrayId = sp.getString("hisId", "").split(",");
		return arrayId;
	}

	/**
	 * <p>
	 * 保存第三方分享token
	 * </p>
	 *
	 * @param shareMedia
	 * @param id
	 */
	public void setShareToken(String shareMedia, String id) {
		// The media name is used as the key as it stands, in the same file as every other key.
		editor.putString(shareMedia, id);
		editor.commit();
	}

	public String getShareToken(String shareMedia) {
		return sp.getString(shareMedia, "");
	}


	public void setShareSinaAccount(String sina) {
		editor.putString("SinaAccount", sina);
		editor.commit();
	}

	public String getShareSinaAccount() {
		return sp.getString("SinaAccount", "");
	}

	public void setShareTencentAccount(String tencent) {
		editor.putString("TencentAccount", tencent);
		editor.commit();
	}

	public String getShareTencentAccount() {
		return sp.getString("TencentAccount", "");
	}
}
