/*
 * Holds one image URL string, null until its setter runs.
 */
package com.bratanor.xml.bean;

/**
 * 更新用户图片成功之后的回应内容
 */
public class ROUResp {
	private String UIMG; //用户图片的URL地址

	public String getUIMG() {
		return UIMG;
	}

	public void setUIMG(String uIMG) {
		UIMG = uIMG;
	}
}
