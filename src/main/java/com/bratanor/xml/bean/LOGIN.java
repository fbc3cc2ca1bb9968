/*
 * Serializable login reply holding a status string and a list of USERS entries. Each entry is a
 * nested record of fifteen strings describing one account, with plain accessors and no
 * initializers, so every value is null until set.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

public class LOGIN implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read and written only through getRET and setRET. The accessor name differs from the field
	 * name, and there is no getSTA.
	 */
	private String STA;
	/**
	 * Starts null. setUSERS stores the caller's list reference rather than a copy.
	 */
	private List<USERS> USERS = null;

	public String getRET() {
		return STA;
	}

	public void setRET(String rET) {
		STA = rET;
	}

	public List<USERS> getUSERS() {
		return USERS;
	}

	public void setUSERS(List<USERS> uSERS) {
		USERS = uSERS;
	}

	/**
	 * This is a non-static inner class, so each instance holds a hidden reference to an enclosing
	 * LOGIN. It must be created as login.new USERS(), and serializing one also writes that LOGIN
	 * with all its other users.
	 */
	public class USERS implements Serializable {
		private static final long serialVersionUID = 1L;

		private String UNAM;
		private String UID;
		private String RNAM;
		private String UHPU;
		private String LONA;
		private String SCHID;
		private String IMID;
		private String SENA;
		private String DOMA;
		private String IMIP;
		private String IMSP;
		private String FSIP;
		private String FSP;
		private String IIP;
		private String KEY;

		public String getUNAM() {
			return UNAM;
		}

		public void setUNAM(String uNAM) {
			UNAM = uNAM;
		}

		public String getUID() {
			return UID;
		}

		public void setUID(String uID) {
			UID = uID;
		}

		public String getRNAM() {
			return RNAM;
		}

		public void setRNAM(String rNAM) {
			RNAM = rNAM;
		}

		public String getUHPU() {
			return UHPU;
		}

		public void setUHPU(String uHPU) {
			UHPU = uHPU;
		}

		public String getLONA() {
			return LONA;
		}

		public void setLONA(String lONA) {
			LONA = lONA;
		}

		public String getSCHID() {
			return SCHID;
		}

		public void setSHID(String sCHID) {
			SCHID = sCHID;
		}

		public String getIMID() {
			return IMID;
		}

		public void setIMID(String iMID) {
			IMID = iMID;
		}

		public String getSENA() {
			return SENA;
		}

		public void setSENA(String sENA) {
			SENA = sENA;
		}

		public String getDOMA() {
			return DOMA;
		}

		public void setDOMA(String dOMA) {
			DOMA = dOMA;
		}

		public String getIMIP() {
			return IMIP;
		}

		public void setIMIP(String iMIP) {
			IMIP = iMIP;
		}

		public String getIMSP() {
			return IMSP;
		}

		public void setIMSP(String iMSP) {
			IMSP = iMSP;
		}

		public String getFSIP() {
			return FSIP;
		}

		public void setFSIP(String fSIP) {
			FSIP = fSIP;
		}

		public String getFSP() {
			return FSP;
		}

		public void setFSP(String fSP) {
			FSP = fSP;
		}

		public String getIIP() {
			return IIP;
		}

		public void setIIP(String iIP) {
			IIP = iIP;
		}

		public String getKEY() {
			return KEY;
		}

		public void setKEY(String kEY) {
			KEY = kEY;
		}

	}
}
