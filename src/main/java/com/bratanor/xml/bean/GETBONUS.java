/*
 * Serializable pair of strings, STA and GRAD, both null until set, read and written through plain
 * accessors.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

public class GETBONUS implements Serializable{

	private static final long serialVersionUID = 1L;
	private String STA;
	private String GRAD;
	public String getSTA() {
		return STA;
	}
	public void setSTA(String sTA) {
		STA = sTA;
	}
	public String getGRAD() {
		return GRAD;
	}
	public void setGRAD(String gRAD) {
		GRAD = gRAD;
	}
	
	
}
