/*
 * Wraps one raw list, which stays null until setGMEM stores the given reference.
 */
package com.bratanor.xml.bean;

import java.util.List;

/**  
 * @Description: 群组成员列表
 */
public class GML {

	private List GMEM =null;

	public List getGMEM() {
		return GMEM;
	}

	public void setGMEM(List gMEM) {
		GMEM = gMEM;
	}

}
