/*
 * Describes a school as a tree: SchoolInfo holds a list of Grade objects, and each Grade holds a
 * list of SchoolClassInfo records for its classes.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;
import java.util.List;

/**
 * 学校信息
 */
public class SchoolInfo implements Serializable{
	private static final long serialVersionUID = -5656327067161227729L;
	private String SCHID;//园校ID
	private String SCHNAME;//幼儿园名称
	private String LOGOURL;//幼儿园logo地址
	private String ADDRESS;//幼儿园地址
	/**
	 * Null until set, and no copy is made, so the list passed to setGRALIST is the same one later
	 * returned.
	 */
	private List<Grade> GRALIST;
	public String getSCHID() {
		return SCHID;
	}
	public void setSCHID(String sCHID) {
		SCHID = sCHID;
	}
	public String getSCHNAME() {
		return SCHNAME;
	}
	public void setSCHNAME(String sCHNAME) {
		SCHNAME = sCHNAME;
	}
	public String getLOGOURL() {
		return LOGOURL;
	}
	public void setLOGOURL(String lOGOURL) {
		LOGOURL = lOGOURL;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public List<Grade> getGRALIST() {
		return GRALIST;
	}
	public void setGRALIST(List<Grade> gRALIST) {
		GRALIST = gRALIST;
	}
	/**
	 * A non-static inner class, so every Grade keeps a reference to its enclosing SchoolInfo and
	 * can only be created through an existing SchoolInfo. Serializing a Grade therefore also
	 * writes that enclosing object.
	 */
	public class Grade implements Serializable{
		private String GRAID;
		private String GRANAME;
		private List<SchoolClassInfo> CLSLIST;
		public String getGRAID() {
			return GRAID;
		}
		public void setGRAID(String gRAID) {
			GRAID = gRAID;
		}
		public String getGRANAME() {
			return GRANAME;
		}
		public void setGRANAME(String gRANAME) {
			GRANAME = gRANAME;
		}
		public List<SchoolClassInfo> getCLSLIST() {
			return CLSLIST;
		}
		public void setCLSLIST(List<SchoolClassInfo> cLSLIST) {
			CLSLIST = cLSLIST;
		}
	}
}
