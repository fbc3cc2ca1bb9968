/*
 * Pair of strings, ID and TNAM, either set one by one after the empty constructor or filled
 * together by the two-argument constructor.
 */
package com.bratanor.xml.bean;

/**  
 * @Description: 权限类型
 */
public class ModelType {

	private String ID;
	private String TNAM;
	
	public ModelType() {
		super();
	}
	public ModelType(String iD, String tNAM) {
		super();
		ID = iD;
		TNAM = tNAM;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTNAM() {
		return TNAM;
	}
	public void setTNAM(String tNAM) {
		TNAM = tNAM;
	}
	
}
