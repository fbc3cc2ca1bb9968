/*
 * Wraps one raw list, which is null until set and is stored by reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

/**  
 * @Description: 群组列表
 */
public class GBT {

	private List GLT =null;

	public List getGLT() {
		return GLT;
	}

	public void setGLT(List gLT) {
		GLT = gLT;
	}
	
}
