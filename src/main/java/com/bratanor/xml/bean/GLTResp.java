/*
 * Holds two raw lists, GBTD and CBTD. Each is null until set and is stored by reference, not
 * copied.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class GLTResp {
	private List GBTD = null;
	private List CBTD =null;
	public List getGBTD() {
		return GBTD;
	}
	public void setGBTD(List gBTD) {
		GBTD = gBTD;
	}
	public List getCBTD() {
		return CBTD;
	}
	public void setCBTD(List cBTD) {
		CBTD = cBTD;
	}

}
