/*
 * Holds one notice as plain fields and, unlike most models here, implements neither Serializable
 * nor Parcelable.
 */
package com.bratanor.edusun.model;

/**
 * 幼儿园公告
 */
public class SchoolNotice {
	/**
	 * ID and NTL start null while every other field starts as an empty string, so for the same
	 * unset notice getNTL returns null where getCNT returns "".
	 */
	private String ID;//系统分配的id号
	private String TIT = "";//题目
	private String AUT = "";//作者
	private String TIM = "";//发送的时间
	private String NTL;//发送的内容 html格式的

	private String CNT = "";//列表时返回这个内容字段非html格式的
	private String CLID = "";//所属班级id
	private String UID = "";//发送者id
	/**
	 * The default "" matches neither type code, so code choosing between notice and file must
	 * handle that case.
	 */
	private String RTYPE = "";//类型，0=通知,1=文件
	private String AUTNM = "";//发送者姓名
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTIT() {
		return TIT;
	}
	public void setTIT(String tIT) {
		TIT = tIT;
	}
	public String getAUT() {
		return AUT;
	}
	public void setAUT(String aUT) {
		AUT = aUT;
	}
	public String getTIM() {
		return TIM;
	}
	public void setTIM(String tIM) {
		TIM = tIM;
	}
	public String getNTL() {
		return NTL;
	}
	public void setNTL(String nTL) {
		NTL = nTL;
	}
	public String getCNT() {
		return CNT;
	}
	public void setCNT(String cNT) {
		CNT = cNT;
	}
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getRTYPE() {
		return RTYPE;
	}
	public void setRTYPE(String rTYPE) {
		RTYPE = rTYPE;
	}
	public String getAUTNM() {
		return AUTNM;
	}
	public void setAUTNM(String aUTNM) {
		AUTNM = aUTNM;
	}
}
