/*
 * Holds only the name of one user who liked a moment, exposed through a getter.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 动态的点赞人（Moment的FAVOURVOS）
 */
public class MomentFavourvo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String UNAME;// 点赞人名称

	public String getUNAME() {
		return UNAME;
	}
}
