/*
 * Holds one flower or reward record given to a student, with teacher name, type, description, time
 * and a URL, all as strings that stay null until set. The class is Serializable under a fixed
 * version ID.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 鲜花或奖励
 */
public class Rewarder implements Serializable{
	private static final long serialVersionUID = -2368976723567882884L;
	private String RWID; // 鲜花或奖励ID
	private String TEANAME;//老师姓名
	private String STUID; // 学生ID
	/**
	 * Stored as given; only "E" and "T" carry a documented meaning, and no other value is
	 * rejected.
	 */
	private String TMPTYPE; // E-鲜花 T-奖励
	private String CONTENT; // 描述
	private String TIME;//奖励时间
	private String URL;
	
	public String getRWID() {
		return RWID;
	}
	public void setRWID(String rWID) {
		RWID = rWID;
	}
	

	public String getTEANAME() {
		return TEANAME;
	}
	public void setTEANAME(String tEANAME) {
		TEANAME = tEANAME;
	}
	public String getSTUID() {
		return STUID;
	}
	public void setSTUID(String sTUID) {
		STUID = sTUID;
	}
	public String getTMPTYPE() {
		return TMPTYPE;
	}
	public void setTMPTYPE(String tMPTYPE) {
		TMPTYPE = tMPTYPE;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	/**
	 * Lists every field except RWID, so two records that differ only in their ID print
	 * identically.
	 */
	@Override
	public String toString() {
		return "Rewarder [TEANAME=" + TEANAME + ", STUID=" + STUID
				+ ", TMPTYPE=" + TMPTYPE + ", CONTENT=" + CONTENT + ", TIME="
				+ TIME + ", URL=" + URL + "]";
	}
	
	
}
