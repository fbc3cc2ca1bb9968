/*
 * Maps the accessor names onto differently named fields: getSID/setSID use ID, and
 * getSNAME/setSNAME use SUBNAME.
 */
package com.bratanor.edusun.model;

public class HCourse {
	private String ID = "";
	private String SUBNAME = "";

	public String getSID() {
		return ID;
	}

	public void setSID(String sID) {
		ID = sID;
	}

	public String getSNAME() {
		return SUBNAME;
	}

	public void setSNAME(String sNAME) {
		SUBNAME = sNAME;
	}
}
