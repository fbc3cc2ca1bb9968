// Stand-in for the app's servers: the codes of "me" and the settings - the user's own data (name,
// sex, birthday, signature, head photo, login name), binding a phone number or e-mail address by
// code, the password, children, bonus points, the collection, feedback and paying for a plan.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: users and accounts (Store; an account row gets loginNameChanged "1" once its login name
 * was changed); bonus {id, userId, module, moduleName, integral, createTime}; collections (written
 * by FriendZoneCodes' EDU0250: {id, userId, SOURCE, USERNAME, HEADURL, CONTENT, CTTYPE, TIME});
 * feedback {id, userId, title, content, plat, time}; payPlans {BID, MONEY, NAME} (seed rows: what
 * can be bought); payOrders {id, userId, BID, NAME, MONEY, ORDERNUM, ORDERTIME, PAYWAY, paid ("0"
 * until the payment provider reports it paid; nothing in the stand-in does), PAYDATE}.
 * The asking user is the USERID header. Lists are newest first; a page holds PAGE rows older than
 * the id DATAID, all from the newest when DATAID is empty or "0".
 *
 * Replies, each read by the app as named:
 * EDU1003 send a code (UserInfoHelper.getCode: STA of SUCCESS[0]) to LONA for binding it (TYPE "2").
 * EDU1111 bind phone number or e-mail address LONA with code VACD (UserInfoHelper.changeUserTel,
 *   SetBoundTelActivity, SetBoundEmailActivity): STA "0" bound, "1" failed, "2" no code issued,
 *   "3" wrong code, "4" already bound to another user of the same role, "5" bound to a teacher and
 *   a parent already.
 * EDU1102 change one field of the asking user (UserInfoHelper: STA of SUCCESS[0]): HEUR head photo
 *   (a file server path), RENA name, GEND sex ("0" male, "1" female), BIRT birthday, SIGN signature,
 *   LONA login name ("2" taken, "3" changed once already); "1" an empty or bad value.
 * EDU10014 is login name LONA free (UserInfoImpl.isSameLoginName: STA) - "0" free, "1" not.
 * EDU1105 change password OPWD to NPWD (ChangePswActivity: STA) - "0", "2" wrong old one, "1".
 * EDU1110 delete child CID without a class (UserInfosActivity: STA) - "0", "1" not mine or in a class.
 * EDU1301 bonus for module MDNM to PASSIVITYUID, else to the asking user (GetBonusHelper,
 *   GetBonusJsonUtil: [{STA, GRAD}]); EDU1302 bonus history (MyBonusActivity: Gson BonusHistory
 *   {id, module, moduleName, integral, createTime}); EDU1303 points and level of login name LONA, the
 *   asking user when empty (UserInfoHelper.queryBonus: Gson QueryBonus [{LEVEL, INTE}]).
 * EDU0251 my collection, SHKEY searched in content and name (MycollectionActivity: Gson
 *   CollectionModel {COLID, USERNAME, HEADURL, TIME, CTTYPE, CONTENT, SOURCE}); EDU0252 delete COLID
 *   (STATUS "0", "1" not mine).
 * EDU2008 feedback TITLE, CONTENT (FeedbackActivity: Gson SAGRPesp [{STATUS}]); EDU10003 the same
 *   as PLAT, CNT (CouplebackActivity through SettingHelper.sendFeedback: [{STA}]).
 * EDU10006 the plans (PayHelper.getPayList: Gson Pay [{BID, MONEY, NAME}]); EDU10007 order plan BID
 *   for MONEY as ORDERNUM, ORDERTIME, PAYWAY (STA "0", "1" unknown plan, other price or order number
 *   used); EDU10009 state of order ORDERNUM (STA "0" paid, "1" not paid, "2" no such order of mine);
 *   EDU10010 my paid orders (PayHisActivity: Gson PayHis [{ID, PRICE, NAME, PAYDATE}]).
 * EDU3001, the version check of SettingActivity, is StartCodes'.
 */
final class SettingCodes implements Codes.Area {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int PAGE = 10;
	private static final int MAX_NAME = 20;
	private static final int MAX_SIGN = 30;

	/** Bonus rules: module, its name, points. */
	private static final String[][] RULES = {
			{ "1201", "发布作业", "5" },
			{ "0201", "发表动态", "2" },
			{ "0202", "评论", "1" },
			{ "0203", "点赞", "1" },
	};

	/** Levels by points: the first whose floor the points reach, from the top. */
	private static final Object[][] LEVELS = {
			{ 1000, "Lv5" }, { 500, "Lv4" }, { 200, "Lv3" }, { 50, "Lv2" }, { 0, "Lv1" },
	};

	@Override
	public void register(Codes codes) {
		codes.put("EDU1003", SettingCodes::sendCode);
		codes.put("EDU1111", SettingCodes::bind);
		codes.put("EDU1102", SettingCodes::changeInfo);
		codes.put("EDU10014", SettingCodes::loginNameFree);
		codes.put("EDU1105", SettingCodes::changePassword);
		codes.put("EDU1110", SettingCodes::deleteChild);
		codes.put("EDU1301", SettingCodes::giveBonus);
		codes.put("EDU1302", SettingCodes::bonusHistory);
		codes.put("EDU1303", SettingCodes::queryBonus);
		codes.put("EDU0251", SettingCodes::collections);
		codes.put("EDU0252", SettingCodes::deleteCollection);
		codes.put("EDU2008", SettingCodes::feedback);
		codes.put("EDU10003", SettingCodes::feedbackOld);
		codes.put("EDU10006", SettingCodes::plans);
		codes.put("EDU10007", SettingCodes::order);
		codes.put("EDU10009", SettingCodes::orderState);
		codes.put("EDU10010", SettingCodes::paidOrders);
	}

	// ---------------------------------------------------------------- binding

	static String sendCode(Req r) {
		String lona = r.param("LONA");
		if (lona.isEmpty() || r.store.user(r.userId) == null) {
			return sta("1");
		}
		String code = r.store.issueCode(lona, "bind");
		System.out.println("[stand-in] binding code for " + lona + ": " + code);
		return sta("0");
	}

	static String bind(Req r) {
		Map<String, Object> me = r.store.user(r.userId);
		String lona = r.param("LONA");
		if (me == null || lona.isEmpty()) {
			return sta("1");
		}
		boolean sameRole = false;
		boolean teacher = false;
		boolean parent = false;
		for (Map<String, Object> u : r.store.table("users")) {
			if (u != me && (lona.equals(str(u, "tel")) || lona.equals(str(u, "email"))
					|| lona.equals(str(u, "loginName")))) {
				sameRole |= str(u, "roleId").equals(str(me, "roleId"));
				teacher |= Store.TEACHER.equals(str(u, "roleId"));
				parent |= Store.PARENT.equals(str(u, "roleId"));
			}
		}
		if (teacher && parent) {
			return sta("5");
		}
		if (sameRole) {
			return sta("4");
		}
		String s = r.store.useCode(lona, "bind", r.param("VACD"));
		if ("3".equals(s)) {
			return sta("2");
		}
		if ("4".equals(s)) {
			return sta("3");
		}
		me.put(lona.contains("@") ? "email" : "tel", lona);
		return sta("0");
	}

	// ---------------------------------------------------------------- own data

	static String changeInfo(Req r) {
		Map<String, Object> me = r.store.user(r.userId);
		if (me == null || r.params.isEmpty()) {
			return sta("1");
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String v = e.getValue();
			if (v.trim().isEmpty()) {
				return sta("1");
			}
			switch (e.getKey()) {
			case "HEUR":
				if (r.store.find("files", "path", v) == null) {
					return sta("1");
				}
				break;
			case "RENA":
				if (v.length() > MAX_NAME) {
					return sta("1");
				}
				break;
			case "GEND":
				if (!"0".equals(v) && !"1".equals(v)) {
					return sta("1");
				}
				break;
			case "SIGN":
				if (v.length() > MAX_SIGN) {
					return sta("1");
				}
				break;
			case "BIRT":
				break;
			case "LONA":
				Map<String, Object> acc = r.store.account(str(me, "loginName"));
				if (r.store.account(v) != null) {
					return sta("2");
				}
				if (acc == null) {
					return sta("1");
				}
				if ("1".equals(str(acc, "loginNameChanged"))) {
					return sta("3");
				}
				break;
			default:
				return sta("1");
			}
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String v = e.getValue();
			switch (e.getKey()) {
			case "HEUR": me.put("headUrl", v); break;
			case "RENA": me.put("realName", v); break;
			case "GEND": me.put("gender", v); break;
			case "BIRT": me.put("birthday", v); break;
			case "SIGN": me.put("signature", v); break;
			case "LONA":
				String old = str(me, "loginName");
				Map<String, Object> acc = r.store.account(old);
				acc.put("loginName", v);
				acc.put("loginNameChanged", "1");
				for (Map<String, Object> u : r.store.findAll("users", "loginName", old)) {
					u.put("loginName", v);
				}
				break;
			default:
				break;
			}
		}
		return sta("0");
	}

	static String loginNameFree(Req r) {
		String lona = r.param("LONA");
		return sta(lona.isEmpty() || r.store.account(lona) != null ? "1" : "0");
	}

	static String changePassword(Req r) {
		Map<String, Object> me = r.store.user(r.userId);
		Map<String, Object> acc = me == null ? null : r.store.account(str(me, "loginName"));
		if (acc == null || r.param("NPWD").isEmpty()) {
			return sta("1");
		}
		if (!str(acc, "password").equals(r.param("OPWD"))) {
			return sta("2");
		}
		acc.put("password", r.param("NPWD"));
		return sta("0");
	}

	static String deleteChild(Req r) {
		String cid = r.param("CID");
		Map<String, Object> link = null;
		for (Map<String, Object> p : r.store.findAll("parents", "parentId", r.userId)) {
			if (cid.equals(str(p, "studentId"))) {
				link = p;
			}
		}
		Map<String, Object> child = r.store.find("students", "id", cid);
		if (link == null || !str(child, "clsId").isEmpty()) {
			return sta("1");
		}
		r.store.remove("parents", link);
		if (child != null && r.store.findAll("parents", "studentId", cid).isEmpty()) {
			r.store.remove("students", child);
		}
		return sta("0");
	}

	// ---------------------------------------------------------------- bonus points

	static String giveBonus(Req r) {
		String to = r.param("PASSIVITYUID").isEmpty() ? r.userId : r.param("PASSIVITYUID");
		String[] rule = null;
		for (String[] k : RULES) {
			if (k[0].equals(r.param("MDNM"))) {
				rule = k;
			}
		}
		if (rule == null || r.store.user(to) == null) {
			return Reply.ok(row("STA", "1", "GRAD", "0"));
		}
		r.store.insert("bonus", row("userId", to, "module", rule[0], "moduleName", rule[1],
				"integral", rule[2], "createTime", now()));
		return Reply.ok(row("STA", "0", "GRAD", rule[2]));
	}

	static String bonusHistory(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> b : page(r.store.findAll("bonus", "userId", r.userId), r.param("DATAID"))) {
			out.add(row("id", str(b, "id"), "module", str(b, "module"), "moduleName", str(b, "moduleName"),
					"integral", str(b, "integral"), "createTime", str(b, "createTime")));
		}
		return Reply.ok(out);
	}

	static String queryBonus(Req r) {
		Map<String, Object> who = r.store.user(r.userId);
		if (!r.param("LONA").isEmpty()) {
			who = null;
			for (Map<String, Object> u : r.store.roles(r.param("LONA"))) {
				if (who == null || str(u, "roleId").equals(r.userRole)) {
					who = u;
				}
			}
		}
		if (who == null) {
			return Reply.ok(List.of());
		}
		int points = 0;
		for (Map<String, Object> b : r.store.findAll("bonus", "userId", str(who, "id"))) {
			points += Integer.parseInt(str(b, "integral"));
		}
		String level = "";
		for (Object[] l : LEVELS) {
			if (level.isEmpty() && points >= (Integer) l[0]) {
				level = (String) l[1];
			}
		}
		return Reply.ok(row("LEVEL", level, "INTE", String.valueOf(points)));
	}

	// ---------------------------------------------------------------- collection, feedback

	static String collections(Req r) {
		String key = r.param("SHKEY");
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> c : r.store.findAll("collections", "userId", r.userId)) {
			if (key.isEmpty() || str(c, "CONTENT").contains(key) || str(c, "USERNAME").contains(key)) {
				mine.add(c);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : page(mine, r.param("DATAID"))) {
			out.add(row("COLID", str(c, "id"), "USERNAME", str(c, "USERNAME"), "HEADURL", str(c, "HEADURL"),
					"TIME", str(c, "TIME"), "CTTYPE", str(c, "CTTYPE"), "CONTENT", str(c, "CONTENT"),
					"SOURCE", str(c, "SOURCE")));
		}
		return Reply.ok(out);
	}

	static String deleteCollection(Req r) {
		Map<String, Object> c = r.store.find("collections", "id", r.param("COLID"));
		if (c == null || !r.userId.equals(str(c, "userId"))) {
			return Reply.ok(row("STATUS", "1"));
		}
		r.store.remove("collections", c);
		return Reply.ok(row("STATUS", "0"));
	}

	static String feedback(Req r) {
		return Reply.ok(row("STATUS", storeFeedback(r, r.param("TITLE"), r.param("CONTENT"), "")));
	}

	static String feedbackOld(Req r) {
		return sta(storeFeedback(r, "", r.param("CNT"), r.param("PLAT")));
	}

	/** "0" stored, "1" without content or user. */
	private static String storeFeedback(Req r, String title, String content, String plat) {
		if (content.trim().isEmpty() || r.store.user(r.userId) == null) {
			return "1";
		}
		r.store.insert("feedback", row("userId", r.userId, "title", title, "content", content,
				"plat", plat, "time", now()));
		return "0";
	}

	// ---------------------------------------------------------------- paying

	static String plans(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : r.store.table("payPlans")) {
			out.add(row("BID", str(p, "BID"), "MONEY", str(p, "MONEY"), "NAME", str(p, "NAME")));
		}
		return Reply.ok(out);
	}

	static String order(Req r) {
		Map<String, Object> plan = r.store.find("payPlans", "BID", r.param("BID"));
		String num = r.param("ORDERNUM");
		if (plan == null || !str(plan, "MONEY").equals(r.param("MONEY")) || num.isEmpty()
				|| myOrder(r, num) != null || r.store.user(r.userId) == null) {
			return sta("1");
		}
		r.store.insert("payOrders", row("userId", r.userId, "BID", str(plan, "BID"), "NAME", str(plan, "NAME"),
				"MONEY", str(plan, "MONEY"), "ORDERNUM", num, "ORDERTIME", r.param("ORDERTIME"),
				"PAYWAY", r.param("PAYWAY"), "paid", "0", "PAYDATE", ""));
		return sta("0");
	}

	static String orderState(Req r) {
		Map<String, Object> o = myOrder(r, r.param("ORDERNUM"));
		if (o == null || !str(o, "ORDERTIME").equals(r.param("ORDERTIME"))) {
			return sta("2");
		}
		return sta("1".equals(str(o, "paid")) ? "0" : "1");
	}

	static String paidOrders(Req r) {
		List<Map<String, Object>> paid = new ArrayList<>();
		for (Map<String, Object> o : r.store.findAll("payOrders", "userId", r.userId)) {
			if ("1".equals(str(o, "paid"))) {
				paid.add(o);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> o : page(paid, r.param("DATAID"))) {
			out.add(row("ID", str(o, "id"), "PRICE", str(o, "MONEY"), "NAME", str(o, "NAME"),
					"PAYDATE", str(o, "PAYDATE")));
		}
		return Reply.ok(out);
	}

	private static Map<String, Object> myOrder(Req r, String num) {
		for (Map<String, Object> o : r.store.findAll("payOrders", "ORDERNUM", num)) {
			if (r.userId.equals(str(o, "userId"))) {
				return o;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static String sta(String sta) {
		return Reply.ok(row("STA", sta));
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Newest (highest id) first, only rows older than the id before when given; PAGE rows. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String before) {
		long cursor = before.matches("\\d{1,18}") && !"0".equals(before) ? Long.parseLong(before) : Long.MAX_VALUE;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : rows) {
			if (number(str(m, "id")) < cursor) {
				out.add(m);
			}
		}
		out.sort((a, b) -> Long.compare(number(str(b, "id")), number(str(a, "id"))));
		return out.size() > PAGE ? out.subList(0, PAGE) : out;
	}

	private static long number(String id) {
		return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
	}
}
