/*
 * A Serializable record of five string fields with plain getters and setters. Values are stored
 * and returned as given, with no parsing or checks.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

public class FavEntity implements Serializable {

	/**
	 * Serialized instances can be read back only while this number stays the same, so changing it
	 * makes data written earlier fail to load.
	 */
	private static final long serialVersionUID = -88620289682L;

	private String FVID;
	private String QID;
	private String UID;
	private String TIME;
	private String UNANE;//用户名

	public String getUNANE() {
		return UNANE;
	}

	public void setUNANE(String uNANE) {
		UNANE = uNANE;
	}

	public String getFVID() {
		return FVID;
	}

	public void setFVID(String fVID) {
		FVID = fVID;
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

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	/**
	 * The text lists UNANE first, ahead of the other fields.
	 */
	@Override
	public String toString() {
		return "FavEntity [UNANE=" + UNANE + ", FVID=" + FVID + ", QID=" + QID
				+ ", UID=" + UID + ", TIME=" + TIME + "]";
	}

}
