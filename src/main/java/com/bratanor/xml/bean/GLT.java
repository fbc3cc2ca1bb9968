/*
 * Holds two strings, GID and GNUM, which start as "" rather than null and have plain accessors.
 */
package com.bratanor.xml.bean;

/**  
 * @Description: 群组列表
 */
public class GLT {

	private String GID ="";
	private String GNUM ="";
	public String getGID() {
		return GID;
	}
	public void setGID(String gID) {
		GID = gID;
	}
	public String getGNUM() {
		return GNUM;
	}
	public void setGNUM(String gNUM) {
		GNUM = gNUM;
	}
	
}
