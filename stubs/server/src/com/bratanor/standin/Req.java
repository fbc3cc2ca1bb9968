// Stand-in for the app's servers: one request of the app to /eduApp/EDUxxxx, as a code handler sees it.
package com.bratanor.standin;

import java.util.Map;

public final class Req {
	public final String code;
	/** The form fields the app posted (HttpCon.GetJson's paramMap). */
	public final Map<String, String> params;
	/** The headers HttpCon.GetJson sends: USERID, USERROLE (roleId), ROLETYPE, VERSION. */
	public final String userId;
	public final String userRole;
	public final String roleType;
	public final String version;
	public final Store store;
	public final EduServer server;

	Req(String code, Map<String, String> params, String userId, String userRole, String roleType,
			String version, Store store, EduServer server) {
		this.code = code;
		this.params = params;
		this.userId = userId;
		this.userRole = userRole;
		this.roleType = roleType;
		this.version = version;
		this.store = store;
		this.server = server;
	}

	/** A form field, "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}
}
