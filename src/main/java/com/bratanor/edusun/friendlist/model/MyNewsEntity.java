/*
 * Serializable holder for one message item: ten string fields, nine of them described inline, each
 * with a plain getter and setter. Values are stored and returned exactly as given, with no
 * validation or conversion. TIME stays a string, and any formatting or parsing is left to callers.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

public class MyNewsEntity implements Serializable{
	/**
	 * 我的消息实体类
	 */
	private static final long serialVersionUID = -8862028965455L;
	private String MSGID;// toolbar（我的）对我的系统消息的 id
	private String QID;// 话题 id
	private String AID;// 答案 id
	private String UID;// 回复者 id
	private String UNAME;// 回复者姓名
	private String TIME;// 回复时间
	private String ZCONTENT;// 回复的答案内容或话题内容
	private String UHDURL;// 回复者头像地址
	private String ZCONTENTTP;//回复的答案内容类型
	private String CONTENT;

	public String getMSGID() {
		return MSGID;
	}

	public void setMSGID(String mSGID) {
		MSGID = mSGID;
	}

	public String getQID() {
		return QID;
	}

	public void setQID(String qID) {
		QID = qID;
	}

	public String getAID() {
		return AID;
	}

	public void setAID(String aID) {
		AID = aID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getUNAME() {
		return UNAME;
	}

	public void setUNAME(String uNAME) {
		UNAME = uNAME;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getZCONTENT() {
		return ZCONTENT;
	}

	public void setZCONTENT(String zCONTENT) {
		ZCONTENT = zCONTENT;
	}

	public String getUHDURL() {
		return UHDURL;
	}

	public void setUHDURL(String uHDURL) {
		UHDURL = uHDURL;
	}

	public String getZCONTENTTP() {
		return ZCONTENTTP;
	}

	public void setZCONTENTTP(String zCONTENTTP) {
		ZCONTENTTP = zCONTENTTP;
	}
	
	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	@Override
	public String toString() {
		// The text lists every field except MSGID, so it alone cannot tell entries with the same
		// other values apart.
		return "MyNewsEntity [QID=" + QID + ", AID=" + AID + ", UID=" + UID
				+ ", UNAME=" + UNAME + ", TIME=" + TIME + ", ZCONTENT="
				+ ZCONTENT + ", UHDURL=" + UHDURL + ", ZCONTENTTP="
				+ ZCONTENTTP + ", CONTENT=" + CONTENT + "]";
	}
	

}
