/*
 * Serializable attachment record of six strings, FID, NAME, SUFFIX, SIZE, URL and SRC, all null
 * until set. SIZE is text, so callers must parse it before doing any arithmetic.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

public class MomentFile implements Serializable{

	private static final long serialVersionUID = -6814662637275115859L;
	private String FID;
	private String NAME;
	private String SUFFIX;
	private String SIZE;
	private String URL;
	private String SRC;
	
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
	public String getSRC() {
		return SRC;
	}
	public void setSRC(String sRC) {
		SRC = sRC;
	}
	
	@Override
	public String toString() {
		// Prints the fields in declaration order, writing unset ones as the word null.
		// Moment.toString embeds this output once for each FILES entry.
		return "MomentFile [FID=" + FID + ", NAME=" + NAME + ", SUFFIX="
				+ SUFFIX + ", SIZE=" + SIZE + ", URL=" + URL + ", SRC=" + SRC
				+ "]";
	}
	
	
	
}
