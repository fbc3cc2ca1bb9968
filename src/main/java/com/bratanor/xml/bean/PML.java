/*
 * Wraps one untyped List that stays null until setPMEM stores a reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

public class PML {
	private List PMEM = null;

	public List getPMEM() {
		return PMEM;
	}

	public void setPMEM(List pMEM) {
		PMEM = pMEM;
	}
}
