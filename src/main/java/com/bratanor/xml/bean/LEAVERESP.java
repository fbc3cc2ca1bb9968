/*
 * Serializable record of one leave request as seen in a teacher's approval: the approval text and
 * state, ids, teacher and parent names, start, end and request times, two avatar paths and an
 * emergency contact. Every field is a String with no initializer, so unset values read as null.
 * Dates and the approval state are kept as raw text for the caller to interpret.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**  
 * @Description:老师审批下发实体类
 */
public class LEAVERESP implements Serializable{

	/**
	 * The pinned version id keeps serialized instances readable after fields are added, because
	 * Java does not derive a new id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 审批内容
	 */
	private String CONTENT;
	/**
	 * 审批是否通过状态
	 */
	private String STATE;
	
	/**
	 * 审批id
	 */
	private String ID;
	/**
	 * 班级id
	 */
	private String CID;
	/**
	 * 班主任老师姓名
	 */
	private String TEANAME;
	/**
	 * 家长名称
	 */
	private String STUNAME;
	/**
	 * 请假开始日期
	 */
	private String STARTTIME;
	/**
	 * 请假结束时间
	 */
	private String ENDTIME;
	/**
	 * 请假申请时间
	 */
	private String LEAVETIME;
	/**
	 * 老师头像路径
	 */
	private String THURL;
	/**
	 * 家长头像路径
	 */
	private String PHURL;
	/**
	 * 紧急联系人
	 */
	private String PTEL;
	/**
	 * Each getter returns exactly what its setter stored. Nothing here parses the time strings or
	 * checks STATE against a set of values.
	 */
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
	}
	public String getTEANAME() {
		return TEANAME;
	}
	public void setTEANAME(String tEANAME) {
		TEANAME = tEANAME;
	}
	public String getSTUNAME() {
		return STUNAME;
	}
	public void setSTUNAME(String sTUNAME) {
		STUNAME = sTUNAME;
	}
	public String getSTARTTIME() {
		return STARTTIME;
	}
	public void setSTARTTIME(String sTARTTIME) {
		STARTTIME = sTARTTIME;
	}
	public String getENDTIME() {
		return ENDTIME;
	}
	public void setENDTIME(String eNDTIME) {
		ENDTIME = eNDTIME;
	}
	public String getLEAVETIME() {
		return LEAVETIME;
	}
	public void setLEAVETIME(String lEAVETIME) {
		LEAVETIME = lEAVETIME;
	}
	public String getTHURL() {
		return THURL;
	}
	public void setTHURL(String tHURL) {
		THURL = tHURL;
	}
	public String getPHURL() {
		return PHURL;
	}
	public void setPHURL(String pHURL) {
		PHURL = pHURL;
	}
	public String getPTEL() {
		return PTEL;
	}
	public void setPTEL(String pTEL) {
		PTEL = pTEL;
	}
	
	

}
