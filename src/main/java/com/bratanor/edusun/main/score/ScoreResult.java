/*
 * Holds one exam entry as plain string fields. It is filled from the server's JSON and from the
 * local cache, and passed between screens as a Serializable. The list screen shows EXAMNAME,
 * EXAMTYPE and EXAMDATE. It uses ID both as the paging cursor and as the exam id for the detail
 * page, and forwards CLASSID and SCHOOLID along with it.
 */
package com.bratanor.edusun.main.score;

import java.io.Serializable;

public class ScoreResult implements Serializable{
	/**
	 * Fixed so that a serialized instance still matches after the class is recompiled; change it
	 * only when the serialized form must break.
	 */
	private static final long serialVersionUID = 2823286821350950862L;
	
	private String ID;
	private String EXAMNAME;//考试名称
	private String EXAMTYPE;//考试类型
	private String EXAMSEMESTER;
	private String EXAMDATE;//考试日期
	private String SCHOOLID;
	private String CLASSID;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getEXAMNAME() {
		return EXAMNAME;
	}
	public void setEXAMNAME(String eXAMNAME) {
		EXAMNAME = eXAMNAME;
	}
	public String getEXAMTYPE() {
		return EXAMTYPE;
	}
	public void setEXAMTYPE(String eXAMTYPE) {
		EXAMTYPE = eXAMTYPE;
	}
	public String getEXAMSEMESTER() {
		return EXAMSEMESTER;
	}
	public void setEXAMSEMESTER(String eXAMSEMESTER) {
		EXAMSEMESTER = eXAMSEMESTER;
	}
	public String getEXAMDATE() {
		return EXAMDATE;
	}
	public void setEXAMDATE(String eXAMDATE) {
		EXAMDATE = eXAMDATE;
	}
	public String getSCHOOLID() {
		return SCHOOLID;
	}
	public void setSCHOOLID(String sCHOOLID) {
		SCHOOLID = sCHOOLID;
	}
	public String getCLASSID() {
		return CLASSID;
	}
	public void setCLASSID(String cLASSID) {
		CLASSID = cLASSID;
	}
	@Override
	public String toString() {
		return "ScoreResult [ID=" + ID + ", EXAMNAME=" + EXAMNAME
				+ ", EXAMTYPE=" + EXAMTYPE + ", EXAMSEMESTER=" + EXAMSEMESTER
				+ ", EXAMDATE=" + EXAMDATE + ", SCHOOLID=" + SCHOOLID
				+ ", CLASSID=" + CLASSID + "]";
	}

}
