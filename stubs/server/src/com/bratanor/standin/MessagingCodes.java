// Stand-in for the app's servers: the HTTP code of the messaging screens - the user search of
// "add a friend". (User info, EDU1101, is the start codes'; the rest of messaging is XmppServer.)
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * EDU0100 user search (SearchFriendActivity: SHKEY; Gson SearchUserInfo of SUCCESS) -> [{UID,
 *   HEADURL, USERNAME, SIGN, USERROLE (roleId)}] of the users whose login name, phone or email is
 *   SHKEY, or whose name contains it; [] for a blank key.
 */
final class MessagingCodes implements Codes.Area {

	@Override
	public void register(Codes codes) {
		codes.put("EDU0100", MessagingCodes::searchUser);
	}

	static String searchUser(Req r) {
		String key = r.param("SHKEY").trim();
		List<Object> found = new ArrayList<>();
		if (key.isEmpty()) {
			return Reply.ok(found);
		}
		for (Map<String, Object> u : r.store.table("users")) {
			if (key.equals(str(u, "loginName")) || key.equals(str(u, "tel")) || key.equals(str(u, "email"))
					|| str(u, "realName").contains(key)) {
				found.add(row("UID", str(u, "id"), "HEADURL", str(u, "headUrl"), "USERNAME", str(u, "realName"),
						"SIGN", str(u, "signature"), "USERROLE", str(u, "roleId")));
			}
		}
		return Reply.ok(found);
	}
}
