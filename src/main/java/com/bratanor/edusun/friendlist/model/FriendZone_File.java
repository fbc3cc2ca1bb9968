/*
 * Describes one attached file as six string fields with plain getters and setters. SIZE and the
 * other values are kept as text and never parsed. The class is Serializable, so a FriendZone
 * holding these files can be serialized along with them.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

public class FriendZone_File implements Serializable {

	private static final long serialVersionUID = -8862051212691L;

	private String FID;
	private String NAME;
	private String SUFFIX;
	private String SIZE;
	private String URL;
	private String SRC;



	public String getSRC() {
		return SRC;
	}

	public void setSRC(String sRC) {
		SRC = sRC;
	}

	public String getFID() {
		return FID;
	}

	public void setFID(String fID) {
		FID = fID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getSUFFIX() {
		return SUFFIX;
	}

	public void setSUFFIX(String sUFFIX) {
		SUFFIX = sUFFIX;
	}

	public String getSIZE() {
		return SIZE;
	}

	public void setSIZE(String sIZE) {
		SIZE = sIZE;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	@Override
	public String toString() {
		// This text covers five of the six fields, and SRC is not part of it.
		return "FriendZone_File [FID=" + FID + ", NAME=" + NAME + ", SUFFIX="
				+ SUFFIX + ", SIZE=" + SIZE + ", URL=" + URL + "]";
	}


}
