/*
 * Holds ten string fields for one record, each with a getter and setter, and extends CacheBean,
 * whose getProperties hook it overrides to report those ten field names. The base class is not
 * shown here, so how it uses the names is left to it.
 */
package com.bratanor.edusun.model;

import com.bratanor.data.CacheBean;

import java.io.Serializable;

public class ClassNoticeInfo extends CacheBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "" rather than null, so a getter returns an empty string until its
	 * setter stores something else.
	 */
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

	public String getHRD() {
		return HRD;
	}

	public void setHRD(String hRD) {
		HRD = hRD;
	}

	public String getURD() {
		return URD;
	}

	public void setURD(String uRD) {
		URD = uRD;
	}

	public String getRP() {
		return RP;
	}

	public void setRP(String rp) {
		RP = rp;
	}

	/**
	 * Builds a new array on each call, listing the ten field names in declaration order. A field
	 * added to the class does not appear in this list unless its name is also added here.
	 */
	@Override
	public String[] getProperties() {
		String[] s = { "ID", "TIT", "AUT", "TIM", "NTL", "CNT", "CLID", "HRD",
				"URD", "RP" };

		return s;
	}
}
