/*
 * Wraps one untyped List that stays null until set and is kept by reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class STUL {
	private List STUI = null;

	public List getSTUI() {
		return STUI;
	}

	public void setSTUI(List sTUI) {
		STUI = sTUI;
	}
}
