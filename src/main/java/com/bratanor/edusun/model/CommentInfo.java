/*
 * Holds eleven package-private string fields for a comment record, with getters and setters, and
 * extends CacheBean. No field has an initial value, so each getter returns null until set. Classes
 * in the same package can also read or write the fields directly without the accessors.
 */
package com.bratanor.edusun.model;

import com.bratanor.data.CacheBean;

import java.io.Serializable;

public class CommentInfo extends CacheBean implements Serializable {
	String RVID;
	String RVTP;
	String RVER;
	String RVCN;
	String RVTM;
	String RVERS;
	String RCLID;
	String CFID;
	String UCFID;
	String CFLG;
	String SMS;

	/**
	 * Returns a new array of nine names. RVID, RVTP, RVER, RVCN, RVTM and RVERS match fields here.
	 * CLID, CFNUM and UCFNUM name no field of this class. The fields RCLID, CFID, UCFID, CFLG and
	 * SMS are not listed.
	 */
	@Override
	public String[] getProperties() {
		return new String[] { "RVID", "RVTP", "RVER", "RVCN", "RVTM", "CLID",
				"RVERS", "CFNUM", "UCFNUM" };
	}

	public String getRVID() {
		return RVID;
	}

	public void setRVID(String rVID) {
		RVID = rVID;
	}

	public String getRVTP() {
		return RVTP;
	}

	public void setRVTP(String rVTP) {
		RVTP = rVTP;
	}

	public String getRVER() {
		return RVER;
	}

	public void setRVER(String rVER) {
		RVER = rVER;
	}

	public String getRVCN() {
		return RVCN;
	}

	public void setRVCN(String rVCN) {
		RVCN = rVCN;
	}

	public String getRVTM() {
		return RVTM;
	}

	public void setRVTM(String rVTM) {
		RVTM = rVTM;
	}

	public String getRVERS() {
		return RVERS;
	}

	public void setRVERS(String rVERS) {
		RVERS = rVERS;
	}

	public String getRCLID() {
		return RCLID;
	}

	public void setRCLID(String rCLID) {
		RCLID = rCLID;
	}

	public String getCFID() {
		return CFID;
	}

	public void setCFID(String cFID) {
		CFID = cFID;
	}

	public String getUCFID() {
		return UCFID;
	}

	public void setUCFID(String uCFID) {
		UCFID = uCFID;
	}

	public String getCFLG() {
		return CFLG;
	}

	public void setCFLG(String cFLG) {
		CFLG = cFLG;
	}

	public String getSMS() {
		return SMS;
	}

	public void setSMS(String sMS) {
		SMS = sMS;
	}

}
