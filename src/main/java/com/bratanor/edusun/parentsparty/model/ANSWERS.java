/*
 * Serializable bean that holds one answer record as plain strings. QuestionJSONUtil copies each
 * JSON key into the field of the same name, and any key absent from the JSON leaves its field
 * null.
 */
package com.bratanor.edusun.parentsparty.model;

import java.io.Serializable;

public class ANSWERS implements Serializable {
	/**
	 * Fixed serialVersionUID, so serialized answers stay readable across builds that keep this
	 * value and a compatible field set.
	 */
	private static final long serialVersionUID = 1L;

	private String EXID;
	private String UID;
	private String UNAME;
	private String CONTENT;
	private String AID;
	private String TIME;
	/**
	 * ZUNAME and ZUID are filled from keys of the same name, like every other field. No setter
	 * here checks or converts its value.
	 */
	private String ZUNAME;
	private String ZUID;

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

	public String getAID() {
		return AID;
	}

	public void setAID(String aID) {
		AID = aID;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getZUNAME() {
		return ZUNAME;
	}

	public void setZUNAME(String zUNAME) {
		ZUNAME = zUNAME;
	}

	public String getZUID() {
		return ZUID;
	}

	public void setZUID(String zUID) {
		ZUID = zUID;
	}

}
