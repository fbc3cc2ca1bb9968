/*
 * Serializable pair of image paths, SMALL and BIG, both defaulting to "". With no explicit
 * serialVersionUID, Java derives one from the class shape.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 
 * @Discription ALBUM（LIS,DT，COM）的items,的图片列表实体 
 */
public class IMG implements Serializable{

	private String SMALL = "";
	private String BIG = "";
	public String getSMALL() {
		return SMALL;
	}
	public void setSMALL(String sMALL) {
		SMALL = sMALL;
	}
	public String getBIG() {
		return BIG;
	}
	public void setBIG(String bIG) {
		BIG = bIG;
	}
	
}
