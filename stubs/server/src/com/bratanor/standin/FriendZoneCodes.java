// Stand-in for the app's servers: the codes of the friend zone (posts with text and photos, who
// may see them, comments, replies, likes, collecting), my news, the school news, the class trends
// (with comments and likes) and the pupils' score sheets.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: moments {id, uid, content, time, scope, clsIds (comma separated), files [path]};
 * momentAnswers {id, qid, uid, zuid, content, time}; momentFavours {id, qid, uid, time};
 * myNews {id, toUid, qid, aid, uid, content, zcontent, zcontentTp, time}; collections {id, userId,
 * SOURCE, USERNAME, HEADURL, CONTENT, CTTYPE, TIME} (the keys of the app's collection list);
 * friends {userId, friendId} (read only: friends beside the users sharing a class);
 * schoolNews {id, source, schId ("" for all schools), time, details [{DTID, TITLE, ABSTRACTS,
 * CONTENT, REDCOUNT, TIME, IMGURL, DETAILURL}]}; trends {id, clsId, type, authId, cnt, time,
 * images [path], targetId, title, readCount}; trendComments {id, dtId, uid, cnt, time};
 * trendLikes {dtId, uid}; exams {id, name, type, semester, date, schId, clsId}.
 * The asking user is the USERID header. Lists are newest first (ids are one rising sequence); a
 * page holds PSIZE (PASE) rows older than the id DATAID (MID), all from the newest when empty or "0".
 *
 * Who sees a post (SDSCOPE): "0" everyone, "1" the author's friends (the users sharing one of his
 * classes, and the friends table), "2" only the author, "3" the users of the classes in CLSID; the
 * author always. An unknown scope counts as "1".
 *
 * Friend zone replies are {"RET":["0","请求成功"],"SUCCESS":[...]} (Reply), read by the screens as:
 * EDU0200 posts (FriendZoneActivity, MyZoneActivity: Gson List&lt;Moment&gt; of SUCCESS; MomentActivity
 *   by MomentsDataHelper): SOURCE "0" the posts of my friends and mine, "1" those for class CLSID,
 *   "2" mine; each a Moment {QID, UID, USERROLE, CONTENT, TIME, UNAME, UHDURL, ZCOUNT, PCOUNT,
 *   ISFAVOUR, FILES [{FID, NAME, SUFFIX, SIZE, URL, SRC}], ANSWERS [answer], FAVOURVOS [like]}.
 * EDU0201 publish (PublishZoneActivity: CONTENT, FILEJSONS, SDSCOPE, CLSID; success needs SUCCESS
 *   longer than "[]") -> [{QID}]; [] (the app's "动态发表失败") for a post without text or photo.
 *   FILEJSONS is the uploaded paths joined by ";" or file JSON objects (EDU1401's). Those who may see it are
 *   reminded (30000), and those of a class in CLSID too (30001 with the class id).
 * EDU0205 delete my post (MomentAdapter looks for "0" in SUCCESS) -> [{STATUS}] "0" done, "1" not.
 * EDU0206 like / take back my like (MomentAdapter: RET, SUCCESS as List&lt;MomentFavourvo&gt;, my id in
 *   it when I like it) -> the post's likes [{FVID, QID, UID, UNAME, TIME}].
 * EDU0207 with AID: delete a comment (SayingAdapter looks for "0" in SUCCESS) -> [{STATUS}], mine or
 *   one on my post; without AID: the comments of post QID. (REPLY_LIST and DELETE_ZONE_SAYING share
 *   the code, told apart by the fields sent.)
 * EDU0208 comment on post QID, or reply to comment AID / user ZUID (MomentAdapter, SayingAdapter:
 *   RET, SUCCESS as List&lt;MomentAnswer&gt;) -> the post's comments [{QID, AID, UID, UNAME, ZUID,
 *   ZUNAME, TIME, CONTENT}]. The post's author and the one replied to get a news row.
 * EDU0204 my news (MyNewsActivity: JsonUtil.getMyNews of SUCCESS) -> [{MSGID, QID, AID, UID, UNAME,
 *   UHDURL, TIME, CONTENT, ZCONTENT, ZCONTENTTP ("0" text, "1" a photo's path)}].
 * EDU0209 delete news MSGID, EDU0210 clear my news (STATUS of SUCCESS) -> [{STATUS}].
 * EDU0250 collect (MomentAdapter, ImagePagerActivity, SchoolNewsDetailActivity: STATUS of SUCCESS)
 *   -> [{STATUS, COLID}].
 * EDU0050 school news (SchoolNewsActivity: JsonUtil.getSchoolNews) of SOURCE for my schools, or
 *   the one NEWID -> [{NEWID, TIME, DETAILS [...]}].
 * EDU1401 a stored file's JSON (PublishZoneActivity: "请求成功" in RET, SUCCESS without its
 *   brackets becomes FILEJSONS) for URL -> [{FID, NAME, SUFFIX, SIZE, URL, SRC}].
 * EDU2007 score sheets of my classes (ScoreResultListActivity: "请求成功" in RET,
 *   JsonUtil.getScoreResult) -> [{ID, EXAMNAME, EXAMTYPE, EXAMSEMESTER, EXAMDATE, SCHOOLID, CLASSID}].
 *
 * The trend screens (Trends_MainActivity, TrendsAtMeActivity, CommTrendsInfoActivity,
 * TrendsZanAdapter) take an empty ResponseBean.errorMsg as success and read the whole reply, so
 * these replies carry no RET (whose "0" would make errorMsg "请求成功"); each has a "[" after its
 * first "," as ResponseBean needs, and a refusal is Reply.fail:
 * EDU9001 (CLAID, MID, PASE, FLAG "L" the class's trends, "A" those I wrote, commented or liked;
 *   CLAID "" all my classes; bean.resolveToList(TD)) -> a bare array of TD {DTID, TYPE, AUTHID,
 *   AUTHNM, UTYPE, HDURL, PHTIME, CNT, IMLT [{SMALL, BIG}], COMLS [{COMMID, COMMNM, COMHD, COMMCNT,
 *   COMTIME}], TARGETID, ZANNUMB, ZANLS [{UID, NAME}], ISFAVOR, TITLE, READCOUNT}.
 * EDU9003 comment on trend DTID (CNT, UID; COMMID read) -> {"COMMID", "COMLS"}.
 * EDU9004 like (OPTTYPE "1") or take back (OPTTYPE "0") trend DTID (ZANNUMB read) -> {"ZANNUMB", "ZANLS"}.
 * EDU9005 comments of trend DTID (Gson CREPLY) -> {"CNT", "REPLY" [{REPID, REPUID, REPNM, HDURL, PID,
 *   CNT, CRETM, REPNAME, CHILD}]}, oldest first (the screen turns them round).
 * EDU9006 delete my trend DTID (STATUS read) -> {"STATUS", "DELETED" [{DTID}]}.
 */
final class FriendZoneCodes implements Codes.Area {
	private static final int PAGE = 10;

	@Override
	public void register(Codes codes) {
		codes.put("EDU0200", FriendZoneCodes::posts);
		codes.put("EDU0201", FriendZoneCodes::publish);
		codes.put("EDU0204", FriendZoneCodes::myNews);
		codes.put("EDU0205", FriendZoneCodes::deletePost);
		codes.put("EDU0206", FriendZoneCodes::like);
		codes.put("EDU0207", FriendZoneCodes::commentsOrDelete);
		codes.put("EDU0208", FriendZoneCodes::comment);
		codes.put("EDU0209", FriendZoneCodes::deleteNews);
		codes.put("EDU0210", FriendZoneCodes::clearNews);
		codes.put("EDU0250", FriendZoneCodes::collect);
		codes.put("EDU0050", FriendZoneCodes::schoolNews);
		codes.put("EDU1401", FriendZoneCodes::fileInfo);
		codes.put("EDU2007", FriendZoneCodes::scoreSheets);
		codes.put("EDU9001", FriendZoneCodes::trends);
		codes.put("EDU9003", FriendZoneCodes::trendComment);
		codes.put("EDU9004", FriendZoneCodes::trendLike);
		codes.put("EDU9005", FriendZoneCodes::trendComments);
		codes.put("EDU9006", FriendZoneCodes::deleteTrend);
	}

	// ---------------------------------------------------------------- friend zone

	static String posts(Req r) {
		String me = r.userId;
		String source = r.param("SOURCE");
		Set<String> friends = friends(r.store, me);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : r.store.table("moments")) {
			String author = str(p, "uid");
			boolean listed;
			if ("2".equals(source)) {
				listed = author.equals(me);
			} else if ("1".equals(source)) {
				listed = split(str(p, "clsIds")).contains(r.param("CLSID"));
			} else {
				listed = author.equals(me) || friends.contains(author);
			}
			if (listed && canSee(r.store, p, me)) {
				rows.add(p);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : page(rows, r.param("DATAID"), r.param("PSIZE"))) {
			out.add(moment(r.store, p, me));
		}
		return Reply.ok(out);
	}

	static String publish(Req r) {
		String content = r.param("CONTENT");
		List<String> files = filePaths(r.param("FILEJSONS"));
		if (r.store.user(r.userId) == null || content.trim().isEmpty() && files.isEmpty()) {
			return Reply.ok(List.of());
		}
		String scope = r.param("SDSCOPE");
		if (!scope.matches("[0-3]")) {
			scope = "1";
		}
		Map<String, Object> p = r.store.insert("moments", row("uid", r.userId, "content", content,
				"time", now(), "scope", scope, "clsIds", r.param("CLSID"), "files", files));
		for (String u : friends(r.store, r.userId)) {
			if (canSee(r.store, p, u)) {
				r.server.remind(List.of(u), 30000, str(p, "id"));
				for (String cls : split(str(p, "clsIds"))) {
					if (classes(r.store, u).contains(cls)) { // a class's zone: its members fetch it afresh
						r.server.remind(List.of(u), 30001, cls);
					}
				}
			}
		}
		return Reply.ok(row("QID", str(p, "id")));
	}

	static String deletePost(Req r) {
		Map<String, Object> p = r.store.find("moments", "id", r.param("QID"));
		if (p == null || !str(p, "uid").equals(r.userId)) {
			return status("1");
		}
		String qid = str(p, "id");
		r.store.remove("moments", p);
		for (String t : new String[] { "momentAnswers", "momentFavours", "myNews" }) {
			r.store.table(t).removeAll(r.store.findAll(t, "qid", qid));
		}
		return status("0");
	}

	static String like(Req r) {
		Map<String, Object> p = r.store.find("moments", "id", r.param("QID"));
		if (p == null || !canSee(r.store, p, r.userId)) {
			return Reply.fail("1", "说说不存在");
		}
		Map<String, Object> mine = null;
		for (Map<String, Object> f : r.store.findAll("momentFavours", "qid", str(p, "id"))) {
			if (str(f, "uid").equals(r.userId)) {
				mine = f;
			}
		}
		if (mine == null) {
			r.store.insert("momentFavours", row("qid", str(p, "id"), "uid", r.userId, "time", now()));
		} else {
			r.store.remove("momentFavours", mine);
		}
		return Reply.ok(favours(r.store, str(p, "id")));
	}

	static String commentsOrDelete(Req r) {
		if (r.param("AID").isEmpty()) {
			Map<String, Object> p = r.store.find("moments", "id", r.param("QID"));
			return Reply.ok(p != null && canSee(r.store, p, r.userId) ? answers(r.store, str(p, "id")) : List.of());
		}
		Map<String, Object> a = r.store.find("momentAnswers", "id", r.param("AID"));
		Map<String, Object> p = a == null ? null : r.store.find("moments", "id", str(a, "qid"));
		if (a == null || !str(a, "uid").equals(r.userId) && !str(p, "uid").equals(r.userId)) {
			return status("1");
		}
		r.store.remove("momentAnswers", a);
		r.store.table("myNews").removeAll(r.store.findAll("myNews", "aid", str(a, "id")));
		return status("0");
	}

	static String comment(Req r) {
		Map<String, Object> p = r.store.find("moments", "id", r.param("QID"));
		String content = r.param("CONTENT");
		if (p == null || content.trim().isEmpty() || !canSee(r.store, p, r.userId)) {
			return Reply.fail("1", "评论失败");
		}
		Map<String, Object> replied = r.param("AID").isEmpty() ? null : r.store.find("momentAnswers", "id", r.param("AID"));
		String zuid = r.param("ZUID");
		if (zuid.isEmpty() && replied != null) {
			zuid = str(replied, "uid");
		}
		String qid = str(p, "id");
		Map<String, Object> a = r.store.insert("momentAnswers", row("qid", qid, "uid", r.userId, "zuid", zuid,
				"content", content, "time", now()));
		Set<String> to = new LinkedHashSet<>(Arrays.asList(str(p, "uid"), zuid));
		to.remove(r.userId);
		to.remove("");
		for (String uid : to) {
			String zcontent = str(p, "content");
			String tp = "0";
			if (uid.equals(zuid) && replied != null) {
				zcontent = str(replied, "content");
			} else if (zcontent.isEmpty() && !files(p).isEmpty()) {
				zcontent = files(p).get(0);
				tp = "1";
			}
			Map<String, Object> news = r.store.insert("myNews", row("toUid", uid, "qid", qid, "aid", str(a, "id"), "uid", r.userId,
					"content", content, "zcontent", zcontent, "zcontentTp", tp, "time", str(a, "time")));
			r.server.remind(List.of(uid), 30004, str(news, "id"));
		}
		return Reply.ok(answers(r.store, qid));
	}

	static String collect(Req r) {
		if (r.param("CONTENT").isEmpty() || r.store.user(r.userId) == null) {
			return status("1");
		}
		Map<String, Object> c = r.store.insert("collections", row("userId", r.userId, "SOURCE", r.param("SOURCE"),
				"USERNAME", r.param("USERNAME"), "HEADURL", r.param("HEADURL"), "CONTENT", r.param("CONTENT"),
				"CTTYPE", r.param("CTTYPE"), "TIME", now()));
		return Reply.ok(row("STATUS", "0", "COLID", str(c, "id")));
	}

	static String fileInfo(Req r) {
		Map<String, Object> f = r.store.find("files", "path", r.param("URL"));
		return f == null ? Reply.fail("1", "文件不存在") : Reply.ok(file(r.store, str(f, "path")));
	}

	// ---------------------------------------------------------------- my news

	static String myNews(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> n : page(r.store.findAll("myNews", "toUid", r.userId), r.param("DATAID"), r.param("PSIZE"))) {
			Map<String, Object> u = r.store.user(str(n, "uid"));
			out.add(row("MSGID", str(n, "id"), "QID", str(n, "qid"), "AID", str(n, "aid"), "UID", str(n, "uid"),
					"UNAME", str(u, "realName"), "UHDURL", str(u, "headUrl"), "TIME", str(n, "time"),
					"CONTENT", str(n, "content"), "ZCONTENT", str(n, "zcontent"), "ZCONTENTTP", str(n, "zcontentTp")));
		}
		return Reply.ok(out);
	}

	static String deleteNews(Req r) {
		Map<String, Object> n = r.store.find("myNews", "id", r.param("MSGID"));
		if (n == null || !str(n, "toUid").equals(r.userId)) {
			return status("1");
		}
		r.store.remove("myNews", n);
		return status("0");
	}

	static String clearNews(Req r) {
		r.store.table("myNews").removeAll(r.store.findAll("myNews", "toUid", r.userId));
		return status("0");
	}

	// ---------------------------------------------------------------- school news, score sheets

	static String schoolNews(Req r) {
		Set<String> schools = schools(r.store, r.userId);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> n : r.store.findAll("schoolNews", "source", r.param("SOURCE"))) {
			if ((str(n, "schId").isEmpty() || schools.contains(str(n, "schId")))
					&& (r.param("NEWID").isEmpty() || r.param("NEWID").equals(str(n, "id")))) {
				rows.add(n);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> n : page(rows, r.param("DATAID"), r.param("PSIZE"))) {
			List<Object> details = new ArrayList<>();
			for (Object d : list(n, "details")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) d);
				m.put("NEWID", str(n, "id"));
				details.add(m);
			}
			out.add(row("NEWID", str(n, "id"), "TIME", str(n, "time"), "DETAILS", details));
		}
		return Reply.ok(out);
	}

	static String scoreSheets(Req r) {
		List<String> mine = classes(r.store, r.userId);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> e : r.store.table("exams")) {
			if (mine.contains(str(e, "clsId"))) {
				rows.add(e);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : page(rows, r.param("DATAID"), r.param("PSIZE"))) {
			out.add(row("ID", str(e, "id"), "EXAMNAME", str(e, "name"), "EXAMTYPE", str(e, "type"),
					"EXAMSEMESTER", str(e, "semester"), "EXAMDATE", str(e, "date"), "SCHOOLID", str(e, "schId"),
					"CLASSID", str(e, "clsId")));
		}
		return Reply.ok(out);
	}

	// ---------------------------------------------------------------- class trends

	static String trends(Req r) {
		String me = r.userId;
		List<String> classes = classes(r.store, me);
		if (!r.param("CLAID").isEmpty()) {
			classes = classes.contains(r.param("CLAID")) ? List.of(r.param("CLAID")) : List.of();
		}
		boolean atMe = "A".equals(r.param("FLAG"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : r.store.table("trends")) {
			if (classes.contains(str(t, "clsId")) && (!atMe || aboutMe(r.store, t, me))) {
				rows.add(t);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> t : page(rows, r.param("MID"), r.param("PASE"))) {
			out.add(trend(r.store, t, me));
		}
		return Json.write(out);
	}

	static String trendComment(Req r) {
		Map<String, Object> t = trendOf(r);
		if (t == null || r.param("CNT").trim().isEmpty()) {
			return Reply.fail("1", "评论失败");
		}
		Map<String, Object> c = r.store.insert("trendComments", row("dtId", str(t, "id"), "uid", r.userId,
				"cnt", r.param("CNT"), "time", now()));
		return Json.write(row("COMMID", str(c, "id"), "COMLS", trendCommentRows(r.store, str(t, "id"))));
	}

	static String trendLike(Req r) {
		Map<String, Object> t = trendOf(r);
		if (t == null) {
			return Reply.fail("1", "动态不存在");
		}
		String dtId = str(t, "id");
		List<Map<String, Object>> likes = r.store.findAll("trendLikes", "dtId", dtId);
		Map<String, Object> mine = null;
		for (Map<String, Object> l : likes) {
			if (str(l, "uid").equals(r.userId)) {
				mine = l;
			}
		}
		if ("1".equals(r.param("OPTTYPE")) && mine == null) {
			r.store.table("trendLikes").add(row("dtId", dtId, "uid", r.userId));
		} else if (!"1".equals(r.param("OPTTYPE")) && mine != null) {
			r.store.remove("trendLikes", mine);
		}
		List<Object> zan = trendLikeRows(r.store, dtId);
		return Json.write(row("ZANNUMB", String.valueOf(zan.size()), "ZANLS", zan));
	}

	static String trendComments(Req r) {
		Map<String, Object> t = trendOf(r);
		if (t == null) {
			return Reply.fail("1", "动态不存在");
		}
		List<Object> replies = new ArrayList<>();
		for (Map<String, Object> c : ascending(r.store.findAll("trendComments", "dtId", str(t, "id")))) {
			Map<String, Object> u = r.store.user(str(c, "uid"));
			replies.add(row("REPID", str(c, "id"), "REPUID", str(c, "uid"), "REPNM", str(u, "realName"),
					"HDURL", str(u, "headUrl"), "PID", "0", "CNT", str(c, "cnt"), "CRETM", str(c, "time"),
					"REPNAME", "", "CHILD", List.of()));
		}
		// The trend's text comes before the first "[": its own brackets and commas are written as
		// \\u escapes so that ResponseBean's search for "[", "]" and "," meets only the list's.
		String cnt = Json.write(str(t, "cnt")).replace("[", "\\u005b").replace("]", "\\u005d").replace(",", "\\u002c");
		return "{\"CNT\":" + cnt + ",\"REPLY\":" + Json.write(replies) + "}";
	}

	static String deleteTrend(Req r) {
		Map<String, Object> t = r.store.find("trends", "id", r.param("DTID"));
		if (t == null || !str(t, "authId").equals(r.userId)) {
			return Json.write(row("STATUS", "1", "DELETED", List.of()));
		}
		String dtId = str(t, "id");
		r.store.remove("trends", t);
		r.store.table("trendComments").removeAll(r.store.findAll("trendComments", "dtId", dtId));
		r.store.table("trendLikes").removeAll(r.store.findAll("trendLikes", "dtId", dtId));
		return Json.write(row("STATUS", "0", "DELETED", List.of(row("DTID", dtId))));
	}

	/** The trend DTID when it is in one of my classes. */
	private static Map<String, Object> trendOf(Req r) {
		Map<String, Object> t = r.store.find("trends", "id", r.param("DTID"));
		return t != null && classes(r.store, r.userId).contains(str(t, "clsId")) ? t : null;
	}

	private static boolean aboutMe(Store st, Map<String, Object> t, String me) {
		if (str(t, "authId").equals(me)) {
			return true;
		}
		for (String table : new String[] { "trendComments", "trendLikes" }) {
			for (Map<String, Object> x : st.findAll(table, "dtId", str(t, "id"))) {
				if (str(x, "uid").equals(me)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Map<String, Object> trend(Store st, Map<String, Object> t, String me) {
		Map<String, Object> a = st.user(str(t, "authId"));
		List<Object> images = new ArrayList<>();
		for (Object path : list(t, "images")) {
			images.add(row("SMALL", path, "BIG", path));
		}
		List<Object> zan = trendLikeRows(st, str(t, "id"));
		boolean liked = false;
		for (Map<String, Object> l : st.findAll("trendLikes", "dtId", str(t, "id"))) {
			liked |= str(l, "uid").equals(me);
		}
		return row("DTID", str(t, "id"), "TYPE", str(t, "type"), "AUTHID", str(t, "authId"),
				"AUTHNM", str(a, "realName"), "UTYPE", Store.roleType(str(a, "roleId")), "HDURL", str(a, "headUrl"),
				"PHTIME", str(t, "time"), "CNT", str(t, "cnt"), "IMLT", images,
				"COMLS", trendCommentRows(st, str(t, "id")), "TARGETID", str(t, "targetId"),
				"ZANNUMB", String.valueOf(zan.size()), "ZANLS", zan, "ISFAVOR", liked ? "1" : "0",
				"TITLE", str(t, "title"), "READCOUNT", str(t, "readCount"));
	}

	private static List<Object> trendCommentRows(Store st, String dtId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : ascending(st.findAll("trendComments", "dtId", dtId))) {
			Map<String, Object> u = st.user(str(c, "uid"));
			out.add(row("COMMID", str(c, "id"), "COMMNM", str(u, "realName"), "COMHD", str(u, "headUrl"),
					"COMMCNT", str(c, "cnt"), "COMTIME", str(c, "time")));
		}
		return out;
	}

	private static List<Object> trendLikeRows(Store st, String dtId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : st.findAll("trendLikes", "dtId", dtId)) {
			out.add(row("UID", str(l, "uid"), "NAME", str(st.user(str(l, "uid")), "realName")));
		}
		return out;
	}

	// ---------------------------------------------------------------- posts as the app reads them

	private static Map<String, Object> moment(Store st, Map<String, Object> p, String me) {
		Map<String, Object> a = st.user(str(p, "uid"));
		String qid = str(p, "id");
		List<Object> files = new ArrayList<>();
		for (String path : files(p)) {
			files.add(file(st, path));
		}
		List<Object> likes = favours(st, qid);
		List<Object> answers = answers(st, qid);
		boolean liked = false;
		for (Map<String, Object> f : st.findAll("momentFavours", "qid", qid)) {
			liked |= str(f, "uid").equals(me);
		}
		return row("QID", qid, "UID", str(p, "uid"), "USERROLE", Store.roleType(str(a, "roleId")),
				"CONTENT", str(p, "content"), "TIME", str(p, "time"), "UNAME", str(a, "realName"),
				"UHDURL", str(a, "headUrl"), "ZCOUNT", String.valueOf(likes.size()),
				"PCOUNT", String.valueOf(answers.size()), "ISFAVOUR", liked ? "1" : "0",
				"FILES", files, "ANSWERS", answers, "FAVOURVOS", likes);
	}

	private static List<Object> answers(Store st, String qid) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : ascending(st.findAll("momentAnswers", "qid", qid))) {
			out.add(row("QID", qid, "AID", str(a, "id"), "UID", str(a, "uid"),
					"UNAME", str(st.user(str(a, "uid")), "realName"), "ZUID", str(a, "zuid"),
					"ZUNAME", str(st.user(str(a, "zuid")), "realName"), "TIME", str(a, "time"),
					"CONTENT", str(a, "content")));
		}
		return out;
	}

	private static List<Object> favours(Store st, String qid) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : ascending(st.findAll("momentFavours", "qid", qid))) {
			out.add(row("FVID", str(f, "id"), "QID", qid, "UID", str(f, "uid"),
					"UNAME", str(st.user(str(f, "uid")), "realName"), "TIME", str(f, "time")));
		}
		return out;
	}

	/** A file server path as a MomentFile (FILES) and as EDU1401 gives it. */
	private static Map<String, Object> file(Store st, String path) {
		Map<String, Object> f = st.find("files", "path", path);
		return row("FID", path, "NAME", str(f, "fileName"), "SUFFIX", str(f, "suffix"), "SIZE", str(f, "size"),
				"URL", path, "SRC", path);
	}

	@SuppressWarnings("unchecked")
	private static List<String> filePaths(String fileJsons) {
		List<String> out = new ArrayList<>();
		String s = fileJsons.trim();
		if (s.startsWith("{") || s.startsWith("[")) {
			for (Object o : (List<Object>) Json.parse(s.startsWith("{") ? "[" + s + "]" : s)) {
				Map<String, Object> m = (Map<String, Object>) o;
				String path = str(m, "SRC").isEmpty() ? str(m, "URL") : str(m, "SRC");
				if (!path.isEmpty()) {
					out.add(path);
				}
			}
		} else {
			for (String path : s.split(";")) {
				if (!path.trim().isEmpty()) {
					out.add(path.trim());
				}
			}
		}
		return out;
	}

	private static List<String> files(Map<String, Object> p) {
		List<String> out = new ArrayList<>();
		for (Object o : list(p, "files")) {
			out.add(o.toString());
		}
		return out;
	}

	// ---------------------------------------------------------------- who sees what

	private static boolean canSee(Store st, Map<String, Object> p, String viewer) {
		String author = str(p, "uid");
		if (author.equals(viewer)) {
			return true;
		}
		switch (str(p, "scope")) {
		case "0":
			return true;
		case "2":
			return false;
		case "3":
			return !Collections.disjoint(classes(st, viewer), split(str(p, "clsIds")));
		default:
			return friends(st, author).contains(viewer);
		}
	}

	/** The users sharing one of the user's classes (teachers, pupils' parents) and his friends rows. */
	private static Set<String> friends(Store st, String userId) {
		Set<String> out = new LinkedHashSet<>();
		for (String cls : classes(st, userId)) {
			for (Map<String, Object> ct : st.findAll("classTeachers", "clsId", cls)) {
				out.add(str(ct, "userId"));
			}
			for (Map<String, Object> s : st.findAll("students", "clsId", cls)) {
				for (Map<String, Object> p : st.findAll("parents", "studentId", str(s, "id"))) {
					out.add(str(p, "parentId"));
				}
			}
		}
		for (Map<String, Object> f : st.table("friends")) {
			if (str(f, "userId").equals(userId)) {
				out.add(str(f, "friendId"));
			} else if (str(f, "friendId").equals(userId)) {
				out.add(str(f, "userId"));
			}
		}
		out.remove(userId);
		return out;
	}

	private static List<String> classes(Store st, String userId) {
		Map<String, Object> u = st.user(userId);
		return u == null ? new ArrayList<>() : st.classIds(u);
	}

	/** The user's school, his pupils' and his classes' schools. */
	private static Set<String> schools(Store st, String userId) {
		Set<String> out = new LinkedHashSet<>();
		out.add(str(st.user(userId), "schId"));
		for (Map<String, Object> s : st.children(userId)) {
			out.add(str(s, "schId"));
		}
		for (String cls : classes(st, userId)) {
			out.add(str(st.find("classes", "id", cls), "schId"));
		}
		out.remove("");
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static String status(String status) {
		return Reply.ok(row("STATUS", status));
	}

	/** Newest first, older than the id "after" when it is one, at most size (PAGE when not a number). */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String after, String size) {
		long before = after.matches("\\d{1,15}") && !after.equals("0") ? Long.parseLong(after) : Long.MAX_VALUE;
		int n = size.matches("\\d{1,5}") ? Integer.parseInt(size) : PAGE;
		List<Map<String, Object>> sorted = ascending(rows);
		Collections.reverse(sorted);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : sorted) {
			if (out.size() < n && id(row) < before) {
				out.add(row);
			}
		}
		return out;
	}

	private static List<Map<String, Object>> ascending(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Long.compare(id(a), id(b)));
		return sorted;
	}

	private static long id(Map<String, Object> row) {
		String id = str(row, "id");
		return id.matches("\\d{1,15}") ? Long.parseLong(id) : 0;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v instanceof List ? (List<Object>) v : List.of();
	}

	private static List<String> split(String commaSeparated) {
		List<String> out = new ArrayList<>();
		for (String s : commaSeparated.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
