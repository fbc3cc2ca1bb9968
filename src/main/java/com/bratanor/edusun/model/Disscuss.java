/*
 * Holds five string fields for one discussion entry, each defaulting to "", so getters never
 * return null unless a setter stores null.
 */
package com.bratanor.edusun.model;

public class Disscuss {
	private String UID = "";
	private String TCN = "";
	private String TMT = "";
	private String FID = "";
	private String FNB = "";

	public String getFID() {
		return FID;
	}

	public void setFID(String fID) {
		this.FID = fID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		this.UID = uID;
	}

	public String getTCN() {
		return TCN;
	}

	public void setTCN(String tCN) {
		this.TCN = tCN;
	}

	public String getTMT() {
		return TMT;
	}

	public void setTMT(String tMT) {
		this.TMT = tMT;
	}

	public String getFNB() {
		return FNB;
	}

	public void setFNB(String fNB) {
		this.FNB = fNB;
	}
}
