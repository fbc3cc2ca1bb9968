/*
 * Serializable holder for an ID, a status and a time, all strings that stay null until set; the
 * getters and setters do no checks or conversion.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

public class SAGRPesp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ID;
	private String STATUS;
	private String TIM;

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTIM() {
		return TIM;
	}

	public void setTIM(String tIM) {
		TIM = tIM;
	}

}
