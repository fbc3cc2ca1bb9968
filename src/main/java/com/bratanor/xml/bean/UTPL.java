/*
 * Holds three strings that default to "" and one untyped List that defaults to null. Callers
 * therefore check PAR for null but can read the strings without a check until a setter stores
 * null.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class UTPL {

	private String TERL = "";
	private String TEA = "";
	private String ADM = "";
	/**
	 * Kept by reference; the setter does not copy the caller's list.
	 */
	private List PAR = null;
	
	public String getTERL() {
		return TERL;
	}
	public void setTERL(String tERL) {
		TERL = tERL;
	}
	public String getTEA() {
		return TEA;
	}
	public void setTEA(String tEA) {
		TEA = tEA;
	}
	public String getADM() {
		return ADM;
	}
	public void setADM(String aDM) {
		ADM = aDM;
	}
	public List getPAR() {
		return PAR;
	}
	public void setPAR(List pAR) {
		PAR = pAR;
	}
}
