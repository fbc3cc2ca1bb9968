/*
 * Serializable question post: string fields for ids, role, content, time, name, avatar, counts and
 * a follow flag, plus three ArrayLists of attachments, answers and favour records. Every field has
 * no initializer, so strings and lists are null until set, and setters keep the exact list passed
 * in. toString joins all fields into one line, letting each list render its elements through their
 * own toString.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Moment implements Serializable {

	/**
	 * Writing a Moment also writes every element of FILES, ANSWERS and FAVOURVOS, so serialization
	 * succeeds only if those element types are Serializable.
	 */
	private static final long serialVersionUID = 2434961759755597659L;
//	QID 问题ID, UID达人Id, USERROLE 1：老师  2：学生 3：家长, CONTENT问题内容,TIME问题发布时间, UNAME达人名称,
//	UHDURL达人头像URL(O2O 使用), ZCOUNT 点赞回复,PCOUNT 配对数
	private String QID;
	/**
	 * Counts such as ZCOUNT and PCOUNT are stored as text, so any arithmetic needs the caller to
	 * parse them first.
	 */
	private String UID;
	private String USERROLE;
	private String CONTENT;
	private String TIME;
	private String UNAME;
	private String UHDURL;
	private String ZCOUNT;
	private String PCOUNT;
	//是否关注标识  0，不关注 ；1，关注
	private String ISFAVOUR;
	
	//提问的附件属性
	private ArrayList<MomentFile> FILES;
	
	/**
	 * Declared as concrete ArrayList, so the setters accept only ArrayList instances and reject
	 * other List implementations at compile time.
	 */
	private ArrayList<MomentAnswer> ANSWERS;
	private ArrayList<MomentFavourvo> FAVOURVOS;
	
	public String getISFAVOUR() {
		return ISFAVOUR;
	}
	public void setISFAVOUR(String iSFAVOUR) {
		ISFAVOUR = iSFAVOUR;
	}
	public String getQID() {
		return QID;
	}
	public void setQID(String qID) {
		QID = qID;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getUSERROLE() {
		return USERROLE;
	}
	public void setUSERROLE(String uSERROLE) {
		USERROLE = uSERROLE;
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
	public String getUNAME() {
		return UNAME;
	}
	public void setUNAME(String uNAME) {
		UNAME = uNAME;
	}
	public String getUHDURL() {
		return UHDURL;
	}
	public void setUHDURL(String uHDURL) {
		UHDURL = uHDURL;
	}
	public String getZCOUNT() {
		return ZCOUNT;
	}
	public void setZCOUNT(String zCOUNT) {
		ZCOUNT = zCOUNT;
	}
	public String getPCOUNT() {
		return PCOUNT;
	}
	public void setPCOUNT(String pCOUNT) {
		PCOUNT = pCOUNT;
	}
	public ArrayList<MomentFile> getFILES() {
		return FILES;
	}
	public void setFILES(ArrayList<MomentFile> fILES) {
		FILES = fILES;
	}
	public ArrayList<MomentAnswer> getANSWERS() {
		return ANSWERS;
	}
	public void setANSWERS(ArrayList<MomentAnswer> aNSWERS) {
		ANSWERS = aNSWERS;
	}
	public ArrayList<MomentFavourvo> getFAVOURVOS() {
		return FAVOURVOS;
	}
	public void setFAVOURVOS(ArrayList<MomentFavourvo> fAVOURVOS) {
		FAVOURVOS = fAVOURVOS;
	}
	
	@Override
	public String toString() {
		// Concatenation prints unset fields and lists as null. FILES renders as a bracketed list
		// of MomentFile [FID=..., ...] strings built by that class's toString.
		return "Moment [QID=" + QID + ", UID=" + UID + ", USERROLE="
				+ USERROLE + ", CONTENT=" + CONTENT + ", TIME=" + TIME
				+ ", UNAME=" + UNAME + ", UHDURL=" + UHDURL + ", ZCOUNT="
				+ ZCOUNT + ", PCOUNT=" + PCOUNT + ", ISFAVOUR=" + ISFAVOUR
				+ ", FILES=" + FILES + ", ANSWERS=" + ANSWERS + ", FAVOURVOS="
				+ FAVOURVOS + "]";
	}
	
	
	
}
