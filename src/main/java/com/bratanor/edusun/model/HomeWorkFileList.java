/*
 * Holds one homework attachment filled by HomeWork.getFileList from the JSON keys NAME, SUFFIX,
 * SIZE, SRC and REID, plus two derived URLs.
 */
package com.bratanor.edusun.model;

public class HomeWorkFileList {
	private String NAME;
	private String SUFFIX;
	private String SIZE;
	private String SRC;
	private String REID;
	/**
	 * Both paths stay null unless the parser sets one. That parser gives an amr file only
	 * VoicePath and a jpg, jpeg or png file only ImagePath, so at most one of the two is set
	 * there.
	 */
	private String VoicePath = null;
	private String ImagePath = null;

	public String getName() {
		return NAME;
	}

	public void setName(String value) {
		NAME = value;
	}

	public String getSUFFIX() {
		return SUFFIX;
	}

	public void setSUFFIX(String value) {
		SUFFIX = value;
	}

	public String getSIZE() {
		return SIZE;
	}

	public void setSIZE(String value) {
		SIZE = value;
	}

	public String getSRC() {
		return SRC;
	}

	public void setSRC(String value) {
		SRC = value;
	}

	public String getREID() {
		return REID;
	}

	public void setREID(String value) {
		REID = value;
	}

	public String getVoicePath() {
		return VoicePath;
	}

	public void setVoicePath(String value) {
		VoicePath = value;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String value) {
		ImagePath = value;
	}
}
