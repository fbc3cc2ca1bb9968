// Stand-in for the app's servers: the codes of the app's start path - login, registration,
// new password by code, user info, keyword check and the version check.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.lang.module.ModuleDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replies, each read by the app as named:
 * EDU1001 login (LoginHelper.login -> LoginJsonUtil.getUserInfo(bean.success)): SUCCESS is
 *   [{STA, IMIP, IMPT, DOMA, FSIP, FSPT, UPSP, DESP, WSIP, WSPT, WSSP, list:[role...]}];
 *   STA "0" ok, "1" unknown login name, "2" wrong password, "4" an account without a role.
 * EDU1002 register and EDU1108 new password (LoginHelper.register/findPassword read STA and
 *   LONA of SUCCESS[0]): STEP 1 issues a code, STEP 2 checks it; STA "0" ok, "1" failed,
 *   "3" no code issued, "4" wrong code, "5" the role exists already, "8" both roles exist,
 *   "10" name too long.
 * EDU1101 user info (RegisterSucActivity, DetailActivity, ContactsActivity: a UserInfo list by Gson)
 *   for the ids in UID, comma separated.
 * EDU1215 keyword check (CheckKeyWordHelper; callers read SUCCESS as [{KEY}]): the stored
 *   keywords found in CONT, [] when clean.
 * EDU3001 version check (SettingActivity.upDate, MainActivity.checkVersion: SUCCESS[0].VERSIONCODE,
 *   empty = up to date): the newest of the release rows {VERSION, VERSIONCODE, LEVEL, CONTENT,
 *   CREATETIME, file (its path on the file server, UPURL)} when it is newer than the VERSION sent.
 */
final class StartCodes implements Codes.Area {
	private static final int MAX_NAME = 20;

	@Override
	public void register(Codes codes) {
		// EDU1001 is also the parent's homework list (HomeWorkHelper): told apart by LONA
		codes.put("EDU1001", ClassWorkCodes::loginOrHomework);
		codes.put("EDU1002", StartCodes::register);
		codes.put("EDU1108", StartCodes::newPassword);
		codes.put("EDU1101", StartCodes::userInfo);
		codes.put("EDU1215", StartCodes::checkKeyword);
		codes.put("EDU3001", StartCodes::version);
	}

	static String login(Req r) {
		String lona = r.param("LONA");
		Map<String, Object> acc = r.store.account(lona);
		if (acc == null) {
			return Reply.ok(row("STA", "1"));
		}
		if (!str(acc, "password").equals(r.param("PWD"))) {
			return Reply.ok(row("STA", "2"));
		}
		List<Map<String, Object>> roles = r.store.roles(lona);
		if (roles.isEmpty()) {
			return Reply.ok(row("STA", "4"));
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> u : roles) {
			list.add(loginRole(r.store, u));
		}
		String host = EduServer.HOST;
		return Reply.ok(row("STA", "0",
				"IMIP", host, "IMPT", String.valueOf(r.server.xmppPort()), "DOMA", EduServer.DOMAIN,
				"FSIP", host, "FSPT", String.valueOf(r.server.filePort()),
				"UPSP", "upload/UploadServlet", "DESP", "",
				"WSIP", host, "WSPT", String.valueOf(r.server.httpPort()), "WSSP", "eduWeb",
				"list", list));
	}

	/** One entry of the login "list", with the fields LoginJsonUtil reads. */
	private static Map<String, Object> loginRole(Store st, Map<String, Object> u) {
		String roleId = str(u, "roleId");
		String schId = str(u, "schId");
		Map<String, Object> m = row("roleId", roleId, "roleName", Store.roleName(roleId),
				"roleType", Store.roleType(roleId), "loginName", str(u, "loginName"), "id", str(u, "id"),
				"realName", str(u, "realName"), "headUrl", str(u, "headUrl"),
				"clsId", String.join(",", st.classIds(u)), "schId", schId,
				"subId", str(u, "subId"), "subName", str(u, "subName"));
		if (Store.PARENT.equals(roleId)) {
			List<Object> students = new ArrayList<>();
			for (Map<String, Object> s : st.children(str(u, "id"))) {
				students.add(row("id", str(s, "id"), "realName", str(s, "realName"),
						"clsId", str(s, "clsId"), "clsName", str(st.find("classes", "id", str(s, "clsId")), "name"),
						"schId", str(s, "schId"), "gender", str(s, "gender")));
				if (schId.isEmpty()) {
					schId = str(s, "schId");
					m.put("schId", schId);
				}
			}
			m.put("students", students);
		}
		return m;
	}

	static String register(Req r) {
		String lona = r.param("LONA");
		String rtyp = r.param("RTYP");
		String step = r.param("STEP");
		if (lona.isEmpty() || !(Store.TEACHER.equals(rtyp) || Store.PARENT.equals(rtyp))) {
			return sta("1", lona);
		}
		List<Map<String, Object>> roles = r.store.roles(lona);
		if (roles.size() >= 2) {
			return sta("8", lona);
		}
		for (Map<String, Object> u : roles) {
			if (rtyp.equals(str(u, "roleId"))) {
				return sta("5", lona);
			}
		}
		if ("1".equals(step)) {
			String code = r.store.issueCode(lona, "register");
			System.out.println("[stand-in] registration code for " + lona + ": " + code);
			return sta("0", lona);
		}
		if (!"2".equals(step) || r.param("PWD").isEmpty()) {
			return sta("1", lona);
		}
		String rena = r.param("RENA");
		if (rena.length() > MAX_NAME) {
			return sta("10", lona);
		}
		String s = r.store.useCode(lona, "register", r.param("VACD"));
		if (!"0".equals(s)) {
			return sta(s, lona);
		}
		r.store.addUser(lona, r.param("PWD"), rena, rtyp);
		return sta("0", lona);
	}

	static String newPassword(Req r) {
		String lona = r.param("LONA");
		Map<String, Object> acc = r.store.account(lona);
		if (acc == null) {
			return sta("1", lona);
		}
		if ("1".equals(r.param("STEP"))) {
			String code = r.store.issueCode(lona, "password");
			System.out.println("[stand-in] password code for " + lona + ": " + code);
			return sta("0", lona);
		}
		if (!"2".equals(r.param("STEP")) || r.param("NPWD").isEmpty()) {
			return sta("1", lona);
		}
		String s = r.store.useCode(lona, "password", r.param("VACD"));
		if ("0".equals(s)) {
			acc.put("password", r.param("NPWD"));
		}
		return sta(s, lona);
	}

	private static String sta(String sta, String lona) {
		return Reply.ok(row("STA", sta, "LONA", lona));
	}

	static String userInfo(Req r) {
		List<Object> out = new ArrayList<>();
		for (String id : r.param("UID").split(",")) {
			Map<String, Object> u = r.store.user(id.trim());
			if (u != null) {
				out.add(userInfo(r.store, u));
			}
		}
		return Reply.ok(out);
	}

	/** A user as com.bratanor.xml.bean.UserInfo reads it (by Gson field names). */
	static Map<String, Object> userInfo(Store st, Map<String, Object> u) {
		String roleId = str(u, "roleId");
		List<String> classes = st.classIds(u);
		String schId = str(u, "schId");
		List<Object> students = new ArrayList<>();
		for (Map<String, Object> s : st.children(str(u, "id"))) {
			students.add(row("id", str(s, "id"), "realName", str(s, "realName"), "gender", str(s, "gender"),
					"schId", str(s, "schId"), "schName", str(st.find("schools", "id", str(s, "schId")), "name"),
					"clsId", str(s, "clsId"), "clsName", str(st.find("classes", "id", str(s, "clsId")), "name"),
					"chBir", str(s, "birthday")));
			if (schId.isEmpty()) {
				schId = str(s, "schId");
			}
		}
		Map<String, Object> m = row("id", str(u, "id"), "loginName", str(u, "loginName"),
				"realName", str(u, "realName"), "roleId", roleId, "roleName", Store.roleName(roleId),
				"gender", str(u, "gender"), "headUrl", str(u, "headUrl"), "signature", str(u, "signature"),
				"tel", str(u, "tel"), "email", str(u, "email"), "birthday", str(u, "birthday"),
				"schoolId", schId, "schName", str(st.find("schools", "id", schId), "name"),
				"classId", String.join(",", classes), "course", str(u, "subName"),
				"accountFlag", 1L, "isUpdateLoginName",
				"1".equals(str(st.account(str(u, "loginName")), "loginNameChanged")) ? "1" : "0");
		if (Store.PARENT.equals(roleId)) {
			m.put("students", students);
		}
		return m;
	}

	static String checkKeyword(Req r) {
		String text = r.param("CONT");
		List<Object> found = new ArrayList<>();
		for (Map<String, Object> k : r.store.table("keywords")) {
			String w = str(k, "word");
			if (!w.isEmpty() && text.contains(w)) {
				found.add(row("KEY", w));
			}
		}
		return Reply.ok(found);
	}

	static String version(Req r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> v : r.store.table("release")) {
			if (newest == null || newer(str(v, "VERSION"), str(newest, "VERSION"))) {
				newest = v;
			}
		}
		if (!newer(str(newest, "VERSION"), r.param("VERSION"))) {
			// No release newer than the one asking: the app is up to date.
			return Reply.ok(row("HASNEW", "0", "VERSION", r.param("VERSION"), "VERSIONCODE", ""));
		}
		return Reply.ok(row("HASNEW", "1", "VERSION", str(newest, "VERSION"), "LEVEL", str(newest, "LEVEL"),
				"CONTENT", str(newest, "CONTENT"), "UPURL", "http://" + EduServer.HOST + ":" + r.server.filePort()
						+ str(newest, "file"), "CREATETIME", str(newest, "CREATETIME"),
				"VERSIONCODE", str(newest, "VERSIONCODE")));
	}

	/** Version a after b, as dotted numbers ("1.10" after "1.9"). */
	private static boolean newer(String a, String b) {
		return ModuleDescriptor.Version.parse(a).compareTo(ModuleDescriptor.Version.parse(b)) > 0;
	}
}
