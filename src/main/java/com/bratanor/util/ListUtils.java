/*
 * Null-tolerant checks and joining for lists.
 */
package com.bratanor.util;

import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static String join(List<?> list) {
		return join(list, ",");
	}

	public static String join(List<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object o : list) {
				// The separator goes only between items, so [a, b, c] gives "a,b,c"; a null or
				// empty list gives "", and null items print as "null".
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}
}
