// Stand-in for the app's servers: the reply texts the app reads.
package com.bratanor.standin;

import java.util.List;
import java.util.Map;

/**
 * The usual reply is {"RET":["0","请求成功"],"SUCCESS":[...]}. ResponseBean takes the first [...]
 * as the result (first element "0" = success; callers also look for "请求成功" in it, e.g.
 * AddClassActivity) and from the next [...] to the last ] as the data; callers that read the
 * whole text use the keys RET and SUCCESS (SettingActivity, MyNewsActivity).
 */
public final class Reply {
	private Reply() {
	}

	public static String ok(List<?> data) {
		return Json.write(Store.row("RET", List.of("0", "请求成功"), "SUCCESS", data));
	}

	/** A reply whose data is one object. */
	public static String ok(Map<String, Object> one) {
		return ok(List.of(one));
	}

	/** A failed request: ResponseBean's errorMsg for "1" and "2" is the network-trouble text. */
	public static String fail(String ret, String message) {
		return Json.write(Store.row("RET", List.of(ret, message), "SUCCESS", List.of()));
	}
}
