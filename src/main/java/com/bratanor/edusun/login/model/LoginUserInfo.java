/*
 * Holds the values read from a login response: eleven string fields and a list of UserList
 * entries, each with a plain getter and setter that does no checking. LoginJsonUtil.getUserInfo
 * creates and fills it, so any field whose key was absent in the response stays null.
 */
package com.bratanor.edusun.login.model;

import java.io.Serializable;
import java.util.List;

public class LoginUserInfo implements Serializable {
	/**
	 * Fixed so serialized instances keep matching this class while its fields don't change.
	 */
	private static final long serialVersionUID = 1L;
	private String STA;
	private String IMIP;
	private String IMPT;
	private String DOMA;
	private String FSIP;
	private String FSPT;
	private String UPSP;
	private String DESP;
	private String WSIP;
	private String WSPT;
	private String WSSP;
	
	/**
	 * Left null unless the response carried a non-empty list, so callers must check it before
	 * iterating.
	 */
	private List<UserList> list;

	public String getWSIP() {
		return WSIP;
	}

	public void setWSIP(String wSIP) {
		WSIP = wSIP;
	}

	public String getWSPT() {
		return WSPT;
	}

	public void setWSPT(String wSPT) {
		WSPT = wSPT;
	}

	public String getWSSP() {
		return WSSP;
	}

	public void setWSSP(String wSSP) {
		WSSP = wSSP;
	}

	public String getSTA() {
		return STA;
	}

	public void setSTA(String sTA) {
		STA = sTA;
	}

	public List<UserList> getList() {
		return list;
	}

	public void setList(List<UserList> list) {
		this.list = list;
	}

	public String getIMIP() {
		return IMIP;
	}

	public void setIMIP(String iMIP) {
		IMIP = iMIP;
	}

	public String getIMPT() {
		return IMPT;
	}

	public void setIMPT(String iMPT) {
		IMPT = iMPT;
	}

	public String getDOMA() {
		return DOMA;
	}

	public void setDOMA(String dOMA) {
		DOMA = dOMA;
	}

	public String getFSIP() {
		return FSIP;
	}

	public void setFSIP(String fSIP) {
		FSIP = fSIP;
	}

	public String getFSPT() {
		return FSPT;
	}

	public void setFSPT(String fSPT) {
		FSPT = fSPT;
	}

	public String getUPSP() {
		return UPSP;
	}

	public void setUPSP(String uPSP) {
		UPSP = uPSP;
	}

	public String getDESP() {
		return DESP;
	}

	public void setDESP(String dESP) {
		DESP = dESP;
	}
}
