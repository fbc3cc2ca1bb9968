/*
 * Wraps a raw STUL list, which is null until set and stored by reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class PAR {

	private List STUL =null;

	public List getSTUL() {
		return STUL;
	}

	public void setSTUL(List sTUL) {
		STUL = sTUL;
	}

}
