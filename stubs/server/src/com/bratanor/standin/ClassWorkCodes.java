// Stand-in for the app's servers: the codes of class work - homework, class and school notices,
// comments on pupils, questions and answers, rewards, subjects and the wrong-question book.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Tables: messages {id, sdtp ("0" homework, "1" comment on pupils, "2" class notice, "3" school
 * notice), schId, senderId, teaName, title, content, sbid, remark (subject name), isps, issm,
 * sendTime, files [{NAME, SUFFIX, SIZE, SRC, REID}], recipients [{msgId, stuId, stuName, claId,
 * claName, isSign}], reviews [{userId, content}]} - school notices come from the school (seed rows,
 * no recipients: the whole school); subjects {id, name, schId}; commentModels {id, type, typeName,
 * contents, invokeNum, collectNum, recomNum}; questions {id, userId, classIds, content, imgs, asking,
 * createTime}; answers {id, qid, userId, content, createTime, likes}; answerReplies {id, qid, did,
 * prid, trid, userId, content, createTime}; rewards {id, clsId, stuId, content, tmType, creatorId,
 * createTime, likes}; rewardComments {id, rewardId, userId, zid, content, createTime}; praises {id,
 * teacherId, stuId, tmpType, content, time}; errorQuestions {id, userId, content, picUrl, subId,
 * subName, createTime, fileId} (written by EDU2003's handler, read and deleted here).
 *
 * Replies, each read by the app as named:
 * EDU1201 homework, EDU1205 comment, EDU1206 class notice (NewHomeworkActivity, CommentNewActivity,
 *   NewClassNoticeActivity: STA of SUCCESS[0], "0" sent): REID pupil ids, CONT, FILE uploaded paths
 *   joined by ";", SBID, ISPS, TITLE, ISSM.
 * EDU1207 the lists by SDTP (HomeWorkTActivity, HomeworkPActivity, CommentListActivity,
 *   NoticeActivity, SchoolNoticeActivity): SUCCESS [{id, sendType, content, isParentSign, sendTime,
 *   remark, teaName, title, detailList, fileList, isSign}], newest first, DATAID the last id shown,
 *   PSIZE, SBNA a subject name; a teacher sees what he sent, a parent what was sent to his
 *   children. EDU1001 without LONA is the parent's homework list (the login code; StartCodes
 *   dispatches here). A voice file's SRC is its path, the app plays SRC + ".amr", so the file is
 *   also served under that name.
 * EDU1208 and EDU1005 a parent signs (MSGID): STA; EDU1008 a review of a message (MSGID, CONT): STA.
 * EDU1209 comment models (CommentModelActivity): SUCCESS [{id, type, typeName, contents, invokeNum,
 *   collectNum, recomNum}] of TYPE, paged by DATAID, PSIZE.
 * EDU2002 subjects: with SCHID (GetCourse) SUCCESS [{ID, SUBNAME}]; with CLID (the grade screens,
 *   reading the whole text) a bare [{SNAME, TEACHERS}]. EDU1211 a parent's subjects (GetCourse):
 *   SUCCESS [{name}].
 * EDU2006 and EDU2004 (LearningErrorActivity) the wrong-question book: SUCCESS [{ID, CONTENT, PICURL,
 *   SUBNAME, CREATIONTIME, FILEID}], and deleting DELID.
 * EDU0150, EDU0151, EDU10101-EDU10105, EDU10110 questions and answers (main.question): the app reads
 *   the whole text - a bare list of questions, or one object with RET "0" for success.
 * EDU10700-EDU10706 rewards (RewardHelper): the whole text - a bare list of rewards or comments
 *   ("[]" when none), or one object with RET.
 * EDU1204 and EDU1212 praises (RewardEditedActivity, NewRewardActivity): STA, and SUCCESS [Rewarder].
 *
 * ResponseBean, which reads every reply, takes the text from the first "[" after the first "," to
 * the last "]": a reply read as a whole text therefore always holds an array after its first field
 * (IMGS, RS, ZLIST, ...), or the app fails to read it.
 */
final class ClassWorkCodes implements Codes.Area {
	static final String HOMEWORK = "0";
	static final String COMMENT = "1";
	static final String CLASS_NOTICE = "2";
	static final String SCHOOL_NOTICE = "3";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	public void register(Codes codes) {
		codes.put("EDU1201", r -> send(r, HOMEWORK));
		codes.put("EDU1205", r -> send(r, COMMENT));
		codes.put("EDU1206", r -> send(r, CLASS_NOTICE));
		codes.put("EDU1207", ClassWorkCodes::list);
		codes.put("EDU1208", ClassWorkCodes::sign);
		codes.put("EDU1005", ClassWorkCodes::sign);
		codes.put("EDU1008", ClassWorkCodes::review);
		codes.put("EDU1209", ClassWorkCodes::commentModels);
		codes.put("EDU2002", ClassWorkCodes::subjects);
		codes.put("EDU1211", ClassWorkCodes::childSubjects);
		codes.put("EDU2006", ClassWorkCodes::errorQuestions);
		codes.put("EDU2004", ClassWorkCodes::deleteErrorQuestion);
		codes.put("EDU0151", ClassWorkCodes::ask);
		codes.put("EDU0150", ClassWorkCodes::questions);
		codes.put("EDU10102", ClassWorkCodes::question);
		codes.put("EDU10104", ClassWorkCodes::answer);
		codes.put("EDU10110", ClassWorkCodes::replyAnswer);
		codes.put("EDU10103", ClassWorkCodes::likeAnswer);
		codes.put("EDU10101", ClassWorkCodes::deleteQuestion);
		codes.put("EDU10105", ClassWorkCodes::deleteAnswer);
		codes.put("EDU10700", ClassWorkCodes::sendReward);
		codes.put("EDU10701", ClassWorkCodes::rewards);
		codes.put("EDU10706", ClassWorkCodes::rewardsById);
		codes.put("EDU10702", ClassWorkCodes::rewardComments);
		codes.put("EDU10703", ClassWorkCodes::likeReward);
		codes.put("EDU10704", ClassWorkCodes::commentReward);
		codes.put("EDU10705", ClassWorkCodes::deleteRewardComment);
		codes.put("EDU1204", ClassWorkCodes::sendPraise);
		codes.put("EDU1212", ClassWorkCodes::praises);
	}

	// ---------------------------------------------------------------- homework, comments, notices

	private static String sta(String sta) {
		return Reply.ok(row("STA", sta));
	}

	static String send(Req r, String sdtp) throws Exception {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		if (me == null || !Store.TEACHER.equals(str(me, "roleId"))) {
			return sta("1");
		}
		String content = r.param("CONT");
		List<String> paths = ids(r.param("FILE").replace(';', ','));
		if (content.trim().isEmpty() && paths.isEmpty()) {
			return sta("1");
		}
		String id = st.nextId();
		List<Object> recipients = new ArrayList<>();
		for (String stuId : ids(r.param("REID"))) {
			Map<String, Object> s = st.find("students", "id", stuId);
			if (s != null) {
				recipients.add(row("msgId", id, "stuId", stuId, "stuName", str(s, "realName"),
						"claId", str(s, "clsId"), "claName", str(st.find("classes", "id", str(s, "clsId")), "name"),
						"isSign", "0"));
			}
		}
		if (recipients.isEmpty()) {
			return sta("1");
		}
		List<Object> files = new ArrayList<>();
		for (String path : paths) {
			Map<String, Object> f = st.find("files", "path", path);
			if (f == null) {
				return sta("1");
			}
			String suffix = str(f, "suffix");
			if ("amr".equalsIgnoreCase(suffix) && st.file(path + ".amr") == null) {
				st.putFile(path + ".amr", st.file(path));
				st.table("files").add(row("path", path + ".amr", "fileName", str(f, "fileName"),
						"size", str(f, "size"), "suffix", suffix));
			}
			files.add(row("NAME", str(f, "fileName"), "SUFFIX", suffix, "SIZE", str(f, "size"),
					"SRC", path, "REID", id));
		}
		String sbid = r.param("SBID");
		st.insert("messages", row("id", id, "sdtp", sdtp, "schId", r.param("SCHID").isEmpty() ? str(me, "schId") : r.param("SCHID"),
				"senderId", r.userId, "teaName", str(me, "realName"), "title", r.param("TITLE"), "content", content,
				"sbid", sbid, "remark", str(st.find("subjects", "id", sbid), "name"), "isps", r.param("ISPS"),
				"issm", r.param("ISSM"), "sendTime", now(), "files", files, "recipients", recipients,
				"reviews", new ArrayList<>()));
		r.server.remind(st.parentsOf(ids(r.param("REID"))), HOMEWORK.equals(sdtp) ? 20000 : COMMENT.equals(sdtp) ? 20010 : 20002, id);
		return sta("0");
	}

	/** EDU1001: LONA is the login, anything else a parent's homework list. */
	static String loginOrHomework(Req r) throws Exception {
		if (r.params.containsKey("LONA")) {
			return StartCodes.login(r);
		}
		return list(r, r.param("SDTP").isEmpty() ? HOMEWORK : r.param("SDTP"));
	}

	static String list(Req r) {
		return list(r, r.param("SDTP"));
	}

	@SuppressWarnings("unchecked")
	private static String list(Req r, String sdtp) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		if (me == null) {
			return Reply.fail("1", "用户不存在");
		}
		boolean parent = Store.PARENT.equals(str(me, "roleId"));
		Set<String> children = new LinkedHashSet<>();
		Set<String> schools = new LinkedHashSet<>();
		if (!str(me, "schId").isEmpty()) {
			schools.add(str(me, "schId"));
		}
		for (Map<String, Object> s : st.children(r.userId)) {
			children.add(str(s, "id"));
			schools.add(str(s, "schId"));
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> m : newestFirst(st.table("messages"), r.param("DATAID"))) {
			if (!sdtp.equals(str(m, "sdtp"))) {
				continue;
			}
			List<Map<String, Object>> to = new ArrayList<>();
			if (SCHOOL_NOTICE.equals(sdtp)) {
				if (!schools.contains(str(m, "schId")) || !(r.param("SCHID").isEmpty() || r.param("SCHID").equals(str(m, "schId")))) {
					continue;
				}
			} else if (parent) {
				for (Object o : (List<Object>) m.get("recipients")) {
					if (children.contains(str((Map<String, Object>) o, "stuId"))) {
						to.add((Map<String, Object>) o);
					}
				}
				if (to.isEmpty()) {
					continue;
				}
			} else if (r.userId.equals(str(m, "senderId"))) {
				for (Object o : (List<Object>) m.get("recipients")) {
					to.add((Map<String, Object>) o);
				}
			} else {
				continue;
			}
			if (!r.param("SBNA").isEmpty() && !r.param("SBNA").equals(str(m, "remark"))) {
				continue;
			}
			String isSign = to.isEmpty() ? "0" : "1";
			for (Map<String, Object> t : to) {
				if (!"1".equals(str(t, "isSign"))) {
					isSign = "0";
				}
			}
			out.add(row("id", str(m, "id"), "sendType", sdtp, "content", str(m, "content"),
					"isParentSign", HOMEWORK.equals(sdtp) ? str(m, "isps") : "0", "sendTime", str(m, "sendTime"),
					"remark", str(m, "remark"), "teaName", str(m, "teaName"), "title", str(m, "title"),
					"detailList", to, "fileList", m.get("files") == null ? List.of() : m.get("files"), "isSign", isSign));
			if (out.size() >= size(r.param("PSIZE"), 5)) {
				break;
			}
		}
		return Reply.ok(out);
	}

	@SuppressWarnings("unchecked")
	static String sign(Req r) {
		Store st = r.store;
		Map<String, Object> m = st.find("messages", "id", r.param("MSGID"));
		if (m == null) {
			return sta("1");
		}
		Set<String> children = new LinkedHashSet<>();
		for (Map<String, Object> s : st.children(r.userId)) {
			children.add(str(s, "id"));
		}
		boolean signed = false;
		for (Object o : (List<Object>) m.get("recipients")) {
			Map<String, Object> t = (Map<String, Object>) o;
			if (children.contains(str(t, "stuId"))) {
				t.put("isSign", "1");
				signed = true;
			}
		}
		return sta(signed ? "0" : "1");
	}

	@SuppressWarnings("unchecked")
	static String review(Req r) {
		Map<String, Object> m = r.store.find("messages", "id", r.param("MSGID"));
		if (m == null || r.param("CONT").trim().isEmpty()) {
			return sta("1");
		}
		((List<Object>) m.computeIfAbsent("reviews", k -> new ArrayList<>()))
				.add(row("userId", r.userId, "content", r.param("CONT"), "time", now()));
		return sta("0");
	}

	static String commentModels(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> m : newestFirst(r.store.table("commentModels"), r.param("DATAID"))) {
			if (str(m, "type").equals(r.param("TYPE"))) {
				out.add(row("id", str(m, "id"), "type", str(m, "type"), "typeName", str(m, "typeName"),
						"contents", str(m, "contents"), "invokeNum", str(m, "invokeNum"),
						"collectNum", str(m, "collectNum"), "recomNum", str(m, "recomNum")));
				if (out.size() >= size(r.param("PSIZE"), 15)) {
					break;
				}
			}
		}
		return Reply.ok(out);
	}

	// ---------------------------------------------------------------- subjects, wrong questions

	static String subjects(Req r) {
		Store st = r.store;
		if (r.params.containsKey("CLID")) {
			Map<String, Object> cls = st.find("classes", "id", r.param("CLID"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> s : st.findAll("subjects", "schId", str(cls, "schId"))) {
				List<Object> teachers = new ArrayList<>();
				for (Map<String, Object> ct : st.findAll("classTeachers", "clsId", r.param("CLID"))) {
					if (str(s, "id").equals(str(st.user(str(ct, "userId")), "subId"))) {
						teachers.add(str(ct, "userId"));
					}
				}
				if (!teachers.isEmpty()) {
					out.add(row("SNAME", str(s, "name"), "TEACHERS", teachers));
				}
			}
			return Json.write(out);
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : st.findAll("subjects", "schId", r.param("SCHID"))) {
			out.add(row("ID", str(s, "id"), "SUBNAME", str(s, "name")));
		}
		return Reply.ok(out);
	}

	static String childSubjects(Req r) {
		Set<String> schools = new LinkedHashSet<>();
		for (Map<String, Object> s : r.store.children(r.userId)) {
			schools.add(str(s, "schId"));
		}
		List<Object> out = new ArrayList<>();
		for (String sch : schools) {
			for (Map<String, Object> s : r.store.findAll("subjects", "schId", sch)) {
				out.add(row("name", str(s, "name")));
			}
		}
		return Reply.ok(out);
	}

	static String errorQuestions(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> q : newestFirst(r.store.findAll("errorQuestions", "userId", r.userId), r.param("DATAID"))) {
			if (!r.param("CONTENT").isEmpty() && !r.param("CONTENT").equals(str(q, "subName"))) {
				continue;
			}
			out.add(row("ID", str(q, "id"), "CONTENT", str(q, "content"), "PICURL", str(q, "picUrl"),
					"SUBNAME", str(q, "subName"), "CREATIONTIME", str(q, "createTime"), "FILEID", str(q, "fileId")));
			if (out.size() >= size(r.param("PSIZE"), 5)) {
				break;
			}
		}
		return Reply.ok(out);
	}

	static String deleteErrorQuestion(Req r) {
		Map<String, Object> q = r.store.find("errorQuestions", "id", r.param("DELID"));
		if (q == null || !r.userId.equals(str(q, "userId"))) {
			return Reply.fail("3", "没有此错题");
		}
		r.store.remove("errorQuestions", q);
		return sta("0");
	}

	// ---------------------------------------------------------------- questions and answers

	private static String ret(String ret, Object... more) {
		Map<String, Object> m = row("RET", ret);
		m.putAll(row(more));
		return Json.write(m);
	}

	static String ask(Req r) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		List<String> imgs = ids("null".equals(r.param("IMGS")) ? "" : r.param("IMGS"));
		if (me == null || !Store.PARENT.equals(str(me, "roleId"))
				|| (r.param("CONTENT").trim().isEmpty() && imgs.isEmpty())) {
			return ret("1", "IMGS", List.of());
		}
		Map<String, Object> q = st.insert("questions", row("userId", r.userId, "classIds", st.classIds(me),
				"content", r.param("CONTENT"), "imgs", imgs, "asking", ids(r.param("ASKING")), "createTime", now()));
		for (String cls : st.classIds(me)) {
			for (Map<String, Object> t : st.findAll("classTeachers", "clsId", cls)) {
				// "qid_1" for a teacher asked by name, else "qid_0" (QuestionMainActivity's two tabs)
				String to = str(t, "userId");
				r.server.remind(List.of(to), 40002, str(q, "id") + (ids(r.param("ASKING")).contains(to) ? "_1" : "_0"));
			}
		}
		return ret("0", "QID", str(q, "id"), "IMGS", urls(r, imgs));
	}

	@SuppressWarnings("unchecked")
	static String questions(Req r) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		String type = r.param("TYPE");
		List<String> classes = r.param("CID").isEmpty() ? st.classIds(me) : ids(r.param("CID"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> q : newestFirst(st.table("questions"), r.param("MID"))) {
			boolean mine = r.userId.equals(str(q, "userId"));
			boolean in;
			if ("5".equals(type)) {
				in = mine;
			} else if ("3".equals(type)) {
				in = ((List<Object>) q.get("asking")).contains(r.userId);
			} else if ("2".equals(type)) {
				in = false;
				for (Map<String, Object> a : st.findAll("answers", "qid", str(q, "id"))) {
					in |= r.userId.equals(str(a, "userId"));
				}
			} else {
				in = false;
				for (Object c : (List<Object>) q.get("classIds")) {
					in |= classes.contains(c.toString());
				}
			}
			if (!in) {
				continue;
			}
			Map<String, Object> u = st.user(str(q, "userId"));
			out.add(row("QID", str(q, "id"), "CUID", str(q, "userId"), "HIMG", url(r, str(u, "headUrl")),
					"CONTENT", str(q, "content"), "DCOUNT", String.valueOf(st.findAll("answers", "qid", str(q, "id")).size()),
					"CNAME", str(u, "realName"), "CDATE", str(q, "createTime"), "SCONTENT", "", "TYPE", type,
					"IMGS", urls(r, (List<Object>) q.get("imgs"))));
			if (out.size() >= size(r.param("IPG"), 5)) {
				break;
			}
		}
		return Json.write(out);
	}

	/** EDU10102: the question in CONTENT with its answers, their replies and likes. */
	@SuppressWarnings("unchecked")
	static String question(Req r) {
		Store st = r.store;
		Map<String, Object> q = st.find("questions", "id", r.param("CONTENT"));
		if (q == null) {
			return ret("1", "IMGS", List.of(), "DS", List.of());
		}
		List<Object> ds = new ArrayList<>();
		for (Map<String, Object> a : newestFirst(st.findAll("answers", "qid", str(q, "id")), "")) {
			List<Map<String, Object>> replies = st.findAll("answerReplies", "did", str(a, "id"));
			List<Object> rs = new ArrayList<>();
			for (Map<String, Object> p : newestFirst(replies, "")) {
				if (!str(p, "prid").isEmpty()) {
					continue;
				}
				List<Object> crs = new ArrayList<>();
				for (Map<String, Object> c : newestFirst(replies, "")) {
					if (str(p, "id").equals(str(c, "prid"))) {
						Map<String, Object> cu = st.user(str(c, "userId"));
						Map<String, Object> target = st.find("answerReplies", "id", str(c, "trid"));
						Map<String, Object> tu = st.user(str(target, "userId"));
						crs.add(row("RID", str(c, "id"), "PRID", str(c, "prid"), "CONTENT", str(c, "content"),
								"CNAME", str(cu, "realName"), "CUID", str(c, "userId"), "HURL", url(r, str(cu, "headUrl")),
								"TUID", str(target, "userId"), "TUNAME", str(tu, "realName"), "THURL", url(r, str(tu, "headUrl"))));
					}
				}
				Map<String, Object> pu = st.user(str(p, "userId"));
				rs.add(row("RID", str(p, "id"), "CONTENT", str(p, "content"), "CNAME", str(pu, "realName"),
						"CUID", str(p, "userId"), "CDATE", str(p, "createTime"), "HURL", url(r, str(pu, "headUrl")), "CRS", crs));
			}
			List<Object> likes = (List<Object>) a.get("likes");
			List<Object> fus = new ArrayList<>();
			for (Object uid : likes) {
				fus.add(row("UID", uid.toString(), "UNAME", str(st.user(uid.toString()), "realName")));
			}
			Map<String, Object> au = st.user(str(a, "userId"));
			ds.add(row("DID", str(a, "id"), "CUID", str(a, "userId"), "CONTENT", str(a, "content"),
					"CNAME", str(au, "realName"), "FCOUNT", String.valueOf(likes.size()),
					"RCOUNT", String.valueOf(replies.size()), "ISF", likes.contains(r.userId) ? "1" : "0",
					"CDATE", str(a, "createTime"), "HURL", url(r, str(au, "headUrl")), "RS", rs, "FUS", fus));
		}
		Map<String, Object> u = st.user(str(q, "userId"));
		return Json.write(row("QID", str(q, "id"), "CONTENT", str(q, "content"), "CNAME", str(u, "realName"),
				"DCOUNT", String.valueOf(ds.size()), "CDATE", str(q, "createTime"), "HURL", url(r, str(u, "headUrl")),
				"IMGS", urls(r, (List<Object>) q.get("imgs")), "DS", ds, "SCONTENTE", ""));
	}

	static String answer(Req r) {
		Store st = r.store;
		Map<String, Object> q = st.find("questions", "id", r.param("QID"));
		if (q == null || st.user(r.userId) == null || r.param("CONTENT").trim().isEmpty()) {
			return ret("1", "RS", List.of(), "FUS", List.of());
		}
		Map<String, Object> a = st.insert("answers", row("qid", str(q, "id"), "userId", r.userId,
				"content", r.param("CONTENT"), "createTime", now(), "likes", new ArrayList<>()));
		return ret("0", "DID", str(a, "id"), "CDATE", str(a, "createTime"), "RS", List.of(), "FUS", List.of());
	}

	static String replyAnswer(Req r) {
		Store st = r.store;
		Map<String, Object> a = st.find("answers", "id", r.param("DID"));
		boolean toReply = !r.param("PRID").isEmpty();
		if (a == null || st.user(r.userId) == null || r.param("CONTENT").trim().isEmpty()
				|| (toReply && st.find("answerReplies", "id", r.param("PRID")) == null)) {
			return ret("1", "CRS", List.of());
		}
		Map<String, Object> p = st.insert("answerReplies", row("qid", str(a, "qid"), "did", str(a, "id"),
				"prid", r.param("PRID"), "trid", r.param("TRID"), "userId", r.userId,
				"content", r.param("CONTENT"), "createTime", now()));
		return ret("0", "RID", str(p, "id"), "CDATE", str(p, "createTime"), "CRS", List.of());
	}

	@SuppressWarnings("unchecked")
	static String likeAnswer(Req r) {
		Store st = r.store;
		Map<String, Object> a = st.find("answers", "id", r.param("DID"));
		if (a == null || st.user(r.userId) == null) {
			return ret("1", "FUS", List.of());
		}
		List<Object> likes = (List<Object>) a.get("likes");
		boolean liked = !likes.remove(r.userId);
		if (liked) {
			likes.add(r.userId);
		}
		List<Object> fus = new ArrayList<>();
		for (Object uid : likes) {
			fus.add(row("UID", uid.toString(), "UNAME", str(st.user(uid.toString()), "realName")));
		}
		return ret("0", "DID", str(a, "id"), "FCOUNT", String.valueOf(likes.size()), "ISF", liked ? "1" : "0", "FUS", fus);
	}

	static String deleteQuestion(Req r) {
		Store st = r.store;
		Map<String, Object> q = st.find("questions", "id", r.param("QID"));
		if (q == null || !r.userId.equals(str(q, "userId"))) {
			return ret("1", "DELETED", List.of());
		}
		for (Map<String, Object> a : st.findAll("answers", "qid", str(q, "id"))) {
			removeAnswer(st, a);
		}
		st.remove("questions", q);
		return ret("0", "DELETED", List.of(str(q, "id")));
	}

	static String deleteAnswer(Req r) {
		Store st = r.store;
		Map<String, Object> a = st.find("answers", "id", r.param("DID"));
		Map<String, Object> q = a == null ? null : st.find("questions", "id", str(a, "qid"));
		if (a == null || !(r.userId.equals(str(a, "userId")) || r.userId.equals(str(q, "userId")))) {
			return ret("1", "DELETED", List.of());
		}
		removeAnswer(st, a);
		return ret("0", "DELETED", List.of(str(a, "id")));
	}

	private static void removeAnswer(Store st, Map<String, Object> a) {
		for (Map<String, Object> p : st.findAll("answerReplies", "did", str(a, "id"))) {
			st.remove("answerReplies", p);
		}
		st.remove("answers", a);
	}

	// ---------------------------------------------------------------- rewards

	static String sendReward(Req r) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		String content = r.param("CONTENT").trim();
		if (me == null || !Store.TEACHER.equals(str(me, "roleId")) || content.isEmpty()
				|| !r.param("TMTYPE").matches("[012]")) {
			return ret("1", "IDS", List.of());
		}
		Set<String> pupils = new LinkedHashSet<>();
		for (String id : ids(r.param("GRPID") + "," + r.param("PESID"))) {
			if (st.find("classes", "id", id) != null) {
				for (Map<String, Object> s : st.findAll("students", "clsId", id)) {
					pupils.add(str(s, "id"));
				}
			} else if (st.find("students", "id", id) != null) {
				pupils.add(id);
			}
		}
		if (pupils.isEmpty()) {
			return ret("1", "IDS", List.of());
		}
		List<Object> ids = new ArrayList<>();
		for (String stuId : pupils) {
			String id = str(st.insert("rewards", row("clsId", str(st.find("students", "id", stuId), "clsId"),
					"stuId", stuId, "content", content, "tmType", r.param("TMTYPE"), "creatorId", r.userId,
					"createTime", now(), "likes", new ArrayList<>())), "id");
			ids.add(id);
			r.server.remind(st.parentsOf(List.of(stuId)), 20011, id);
		}
		return ret("0", "IDS", ids);
	}

	static String rewards(Req r) {
		Store st = r.store;
		Set<String> children = new LinkedHashSet<>();
		for (Map<String, Object> s : st.children(r.param("UID"))) {
			children.add(str(s, "id"));
		}
		String mid = "0".equals(r.param("MID")) ? "" : r.param("MID");
		return rewardList(r, st.table("rewards"), mid, rw -> r.param("UID").isEmpty()
				? str(rw, "clsId").equals(r.param("CLSID")) : children.contains(str(rw, "stuId")));
	}

	static String rewardsById(Req r) {
		List<String> ids = ids(r.param("IDS"));
		return rewardList(r, r.store.table("rewards"), "", rw -> ids.contains(str(rw, "id")));
	}

	@SuppressWarnings("unchecked")
	private static String rewardList(Req r, List<Map<String, Object>> rows, String mid, Predicate<Map<String, Object>> which) {
		Store st = r.store;
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> rw : newestFirst(rows, mid)) {
			if (!which.test(rw)) {
				continue;
			}
			List<Object> likes = (List<Object>) rw.get("likes");
			List<Object> zlist = new ArrayList<>();
			for (Object uid : likes) {
				zlist.add(row("UID", uid.toString(), "NAME", str(st.user(uid.toString()), "realName")));
			}
			List<Object> plist = new ArrayList<>();
			for (Map<String, Object> c : newestFirst(st.findAll("rewardComments", "rewardId", str(rw, "id")), "")) {
				plist.add(rewardComment(r, c, false));
			}
			Map<String, Object> stu = st.find("students", "id", str(rw, "stuId"));
			Map<String, Object> t = st.user(str(rw, "creatorId"));
			out.add(row("RID", str(rw, "stuId"), "ID", str(rw, "id"), "CLSID", str(rw, "clsId"),
					"CONTENT", str(rw, "content"), "RNAME", str(stu, "realName"), "RHEADURL", "",
					"CID", str(rw, "creatorId"), "CNAME", str(t, "realName"), "CHEADURL", url(r, str(t, "headUrl")),
					"TMTYPE", Long.valueOf(str(rw, "tmType")), "CREATETIME", str(rw, "createTime"),
					"ZCOUNT", (long) likes.size(), "PCOUNT", (long) plist.size(), "ZLIST", zlist, "PLIST", plist));
			if (out.size() >= size(r.param("IPG"), 10)) {
				break;
			}
		}
		return Json.write(out);
	}

	/**
	 * A reward comment, with RET first when it answers a send; IMGS (a comment's pictures, none in
	 * this app) gives the reply the array ResponseBean needs.
	 */
	private static Map<String, Object> rewardComment(Req r, Map<String, Object> c, boolean withRet) {
		Map<String, Object> p = r.store.user(str(c, "userId"));
		Map<String, Object> z = r.store.user(str(c, "zid"));
		Map<String, Object> m = withRet ? row("RET", 0L) : row();
		m.putAll(row("ID", str(c, "id"), "CONTENT", str(c, "content"), "PID", str(c, "userId"),
				"PNAME", str(p, "realName"), "PHEADURL", url(r, str(p, "headUrl")), "ZID", str(c, "zid"),
				"ZNAME", str(z, "realName"), "ZHEADURL", url(r, str(z, "headUrl")),
				"CREATETIME", str(c, "createTime"), "IMGS", List.of()));
		return m;
	}

	static String rewardComments(Req r) {
		String mid = "0".equals(r.param("MID")) ? "" : r.param("MID");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(r.store.findAll("rewardComments", "rewardId", r.param("RID")), mid)) {
			out.add(rewardComment(r, c, false));
			if (out.size() >= size(r.param("IPG"), 5)) {
				break;
			}
		}
		return Json.write(out);
	}

	@SuppressWarnings("unchecked")
	static String likeReward(Req r) {
		Store st = r.store;
		Map<String, Object> rw = st.find("rewards", "id", r.param("RID"));
		Map<String, Object> me = st.user(r.userId);
		if (rw == null || me == null) {
			return ret("1", "TYPE", -1L, "ZLIST", List.of());
		}
		List<Object> likes = (List<Object>) rw.get("likes");
		boolean removed = likes.remove(r.userId);
		if (!removed) {
			likes.add(r.userId);
		}
		List<Object> zlist = new ArrayList<>();
		for (Object uid : likes) {
			zlist.add(row("UID", uid.toString(), "NAME", str(st.user(uid.toString()), "realName")));
		}
		return ret("0", "TYPE", removed ? 1L : 0L, "UID", r.userId, "NAME", str(me, "realName"), "ZLIST", zlist);
	}

	static String commentReward(Req r) {
		Store st = r.store;
		Map<String, Object> rw = st.find("rewards", "id", r.param("RID"));
		if (rw == null || st.user(r.userId) == null || r.param("CONTENT").trim().isEmpty()) {
			return ret("1", "IMGS", List.of());
		}
		Map<String, Object> c = st.insert("rewardComments", row("rewardId", str(rw, "id"), "userId", r.userId,
				"zid", r.param("ZID"), "content", r.param("CONTENT"), "createTime", now()));
		return Json.write(rewardComment(r, c, true));
	}

	static String deleteRewardComment(Req r) {
		Store st = r.store;
		Map<String, Object> c = st.find("rewardComments", "id", r.param("ID"));
		Map<String, Object> rw = c == null ? null : st.find("rewards", "id", str(c, "rewardId"));
		if (c == null || !(r.userId.equals(str(c, "userId")) || r.userId.equals(str(rw, "creatorId")))) {
			return ret("1", "IDS", List.of());
		}
		st.remove("rewardComments", c);
		return ret("0", "IDS", List.of(str(c, "id")));
	}

	static String sendPraise(Req r) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		List<String> pupils = new ArrayList<>();
		for (String id : ids(r.param("REVUIDS"))) {
			if (st.find("students", "id", id) != null) {
				pupils.add(id);
			}
		}
		if (me == null || !Store.TEACHER.equals(str(me, "roleId")) || pupils.isEmpty()
				|| r.param("CONTENT").trim().isEmpty() || r.param("TEMPTYPE").isEmpty()) {
			return sta("1");
		}
		for (String stuId : pupils) {
			st.insert("praises", row("teacherId", r.userId, "stuId", stuId, "tmpType", r.param("TEMPTYPE"),
					"content", r.param("CONTENT"), "time", now()));
		}
		return sta("0");
	}

	static String praises(Req r) {
		Store st = r.store;
		Set<String> children = new LinkedHashSet<>();
		for (Map<String, Object> s : st.children(r.userId)) {
			children.add(str(s, "id"));
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : newestFirst(st.table("praises"), r.param("DATAID"))) {
			if (r.userId.equals(str(p, "teacherId")) || children.contains(str(p, "stuId"))) {
				out.add(row("RWID", str(p, "id"), "TEANAME", str(st.user(str(p, "teacherId")), "realName"),
						"STUID", str(p, "stuId"), "TMPTYPE", str(p, "tmpType"), "CONTENT", str(p, "content"),
						"TIME", str(p, "time"), "URL", ""));
				if (out.size() >= size(r.param("PSIZE"), 10)) {
					break;
				}
			}
		}
		return Reply.ok(out);
	}

	// ---------------------------------------------------------------- helpers

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The comma separated ids, blanks dropped. */
	private static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		for (String s : joined.split(",")) {
			if (!s.trim().isEmpty() && !out.contains(s.trim())) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static int size(String text, int dflt) {
		return text.matches("\\d{1,4}") && Integer.parseInt(text) > 0 ? Integer.parseInt(text) : dflt;
	}

	/** Rows by id, newest (highest) first, only those older than the cursor when one is given. */
	private static List<Map<String, Object>> newestFirst(Collection<Map<String, Object>> rows, String before) {
		long cursor = before.matches("\\d{1,18}") && !"0".equals(before) ? Long.parseLong(before) : Long.MAX_VALUE;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : rows) {
			if (number(str(m, "id")) < cursor) {
				out.add(m);
			}
		}
		out.sort((a, b) -> Long.compare(number(str(b, "id")), number(str(a, "id"))));
		return out;
	}

	private static long number(String id) {
		return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
	}

	/** A file server path as the app loads it: http://FSIP:FSPT + path; "" stays "". */
	private static String url(Req r, String path) {
		return path.startsWith("/") ? "http://" + EduServer.HOST + ":" + r.server.filePort() + path : path;
	}

	private static List<Object> urls(Req r, List<?> paths) {
		List<Object> out = new ArrayList<>();
		for (Object p : paths == null ? List.of() : paths) {
			out.add(url(r, p.toString()));
		}
		return out;
	}
}
