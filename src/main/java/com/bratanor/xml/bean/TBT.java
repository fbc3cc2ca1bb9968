/*
 * Wraps one untyped List that stays null until set and is kept by reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class TBT {
	private List TLT = null;

	public List getTLT() {
		return TLT;
	}

	public void setTLT(List tLT) {
		TLT = tLT;
	}
}
