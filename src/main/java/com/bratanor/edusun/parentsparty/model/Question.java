/*
 * Serializable bean for one question record and its nested answers. QuestionJSONUtil fills the
 * string fields, and it fills the ANSWERS list only when the JSON holds a non-empty answer array.
 */
package com.bratanor.edusun.parentsparty.model;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable{
	private static final long serialVersionUID = 1L;
	private String EXID;
	private String UID;
	private String UNAME;
	private String CONTENT;
	/**
	 * RCOUNT is kept as the string read from JSON rather than a number, so callers must parse it
	 * themselves.
	 */
	private String RCOUNT;
	private String TIME;
	private String TYPE;
	
	/**
	 * Stays null, not an empty list, when the question has no answers. The setter stores the
	 * caller's list reference, so later changes to that list show through the getter.
	 */
	private List<ANSWERS> ANSWERS;
	
	public String getEXID() {
		return EXID;
	}
	public void setEXID(String eXID) {
		EXID = eXID;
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
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getRCOUNT() {
		return RCOUNT;
	}
	public void setRCOUNT(String rCOUNT) {
		RCOUNT = rCOUNT;
	}
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	public List<ANSWERS> getANSWERS() {
		return ANSWERS;
	}
	public void setANSWERS(List<ANSWERS> aNSWERS) {
		ANSWERS = aNSWERS;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	
}
