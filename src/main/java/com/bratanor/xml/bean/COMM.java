/*
 * Empty Serializable type with only a fixed serialVersionUID; it carries no data.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 主题的评论（DT的COMLT）
 */
public class COMM implements Serializable {
	private static final long serialVersionUID = 1L;
}
