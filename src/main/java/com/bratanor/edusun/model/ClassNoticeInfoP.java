/*
 * Holds the same ten string fields as ClassNoticeInfo, plus two ints, sign and position, all with
 * getters and setters. It also extends CacheBean and reports field names through getProperties,
 * but that list covers only the ten strings. The strings default to "", so getters return an empty
 * string until set.
 */
package com.bratanor.edusun.model;

import com.bratanor.data.CacheBean;

import java.io.Serializable;

public class ClassNoticeInfoP extends CacheBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID = "";
	private String TIT = "";
	private String AUT = "";
	private String TIM = "";
	private String NTL = "";
	private String CNT = "";
	private String CLID = "";
	private String HRD = "";
	private String URD = "";
	private String RP = "";
	/**
	 * Starts at 0 and changes only through setSign; nothing in this class reads or derives it.
	 */
	private int sign = 0;
	/**
	 * Starts at -1, so a caller can tell a record whose position was never set from one placed at
	 * index 0.
	 */
	private int position = -1;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTIT() {
		return TIT;
	}

	public void setTIT(String TIT) {
		this.TIT = TIT;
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

	public void setCNT(String CNT) {
		this.CNT = CNT;
	}

	public int getSign() {
		return sign;
	}

	public String getHRD() {
		return HRD;
	}

	public void setHRD(String HRD) {
		this.HRD = HRD;
	}

	public String getURD() {
		return URD;
	}

	public void setURD(String URD) {
		this.URD = URD;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getCLID() {
		return CLID;
	}

	public void setCLID(String cLID) {
		CLID = cLID;
	}

	public String getRP() {
		return RP;
	}

	public void setRP(String rP) {
		RP = rP;
	}

	/**
	 * Returns a new array of the ten string field names in declaration order. The names sign and
	 * position are not in it, so the two int fields are not among the properties reported to
	 * CacheBean.
	 */
	@Override
	public String[] getProperties() {
		String[] s = { "ID", "TIT", "AUT", "TIM", "NTL", "CNT", "CLID", "HRD",
				"URD", "RP" };

		return s;
	}
}
