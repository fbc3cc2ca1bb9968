/*
 * Groups a NEWID and a TIME with a list of SchoolNewsDetail items. The list reference is stored
 * and returned as given, so it may be null and is shared with whoever set it.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;
import java.util.List;

public class SchoolNews implements Serializable 
{
	private static final long serialVersionUID = -886205691L;
	
	private String NEWID;
	private String TIME;
	private List<SchoolNewsDetail> list;

	public String getNEWID() {
		return NEWID;
	}

	public void setNEWID(String nEWID) {
		NEWID = nEWID;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public List<SchoolNewsDetail> getList() {
		return list;
	}

	public void setList(List<SchoolNewsDetail> list) {
		this.list = list;
	}
	

	@Override
	public String toString() {
		// Printing the list calls toString on every detail, including each detail's CONTENT.
		return "SchoolNews [NEWID=" + NEWID + ", TIME=" + TIME + ", list="
				+ list + "]";
	}



}
