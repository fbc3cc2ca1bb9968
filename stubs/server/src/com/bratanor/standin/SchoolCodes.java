// Stand-in for the app's servers: the codes of the school modules - roll calls and leave
// requests, grades (sending to parents, signing, the analysis), the wrong-question book's new
// entries, the documents (a user's trends), my school's pictures and classes.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: rollCalls {id, clsId, teacherId, time, absent [ids as the app sends them], names (the
 * pupils' names, comma separated), sent "0"/"1"}; leaves {id, cid, stuId (the parent's user id,
 * as the app sends it), teaId, content, startTime, endTime, state "0" unread / "1" read (agreed),
 * leaveTime}; scores {id, clsId, teacherId, name, type, sctp, semester, time, sent "0"/"1",
 * subjects [{id, name, full}], pupils [{id, stuId, scores [one per subject], signed "0"/"1"}]}
 * (grades come from the school: seed rows; sending one also lists it in FriendZoneCodes' exams
 * as the pupils' score sheet); schoolPics {id, schId, url, title, link} (seed rows); errorQuestions
 * as ClassWorkCodes documents them (written here by EDU2003). Documents are the trends table of
 * FriendZoneCodes.
 *
 * Most of these screens take an empty ResponseBean.errorMsg as success and read the whole reply:
 * such a reply carries no RET array (whose "0" would make errorMsg "请求成功"); it is a bare array,
 * or one object holding an array of objects after its first field. ResponseBean takes the text
 * from the first "[" after the first "," (and fails without one), so each row of a bare array has
 * an array as its second field (ABSENT, PUPILS, SUBJECTS, ...; the app's beans pass it over).
 * Replies, each read by the app as named:
 * EDU8003 roll call (StudentAttendanceTableActivity: Gson SAGRPesp): CLID, UIDS the absent ids of
 *   the class group (parents or pupils; its teachers are passed over) -> {ID, STATUS "0" / "1"
 *   refused (no absent pupil, or not the class's teacher), TIM, ABSENT [{UID, NAME}]}.
 * EDU8004 the class's roll calls (StudentAttendanceStatistics_T_Activity: SAGRNPesp list): CLID,
 *   MID, SIZE -> [{ID, ABSENT [ids], CLID, TIM, UIDS (names), HS "0" not sent / "1" sent}].
 * EDU8006 send roll call ID to the parents (STATUS read) -> {STATUS, ID, PARENTS [{UID}]}.
 * EDU8007 a parent's sent roll calls with a child absent (StudentAttendanceStatistics_P_Activity:
 *   SAGRTPesp list): MID, SIZE -> [{ID, PUPILS [names], TNA (the teacher), CON (the pupils), TIM}]; EDU8005 those
 *   with the ids IDS.
 * EDU10301 a parent's leave request: STARTTIME, ENDTIME, STUID, TEAID, CONTENT, STATE, CID (RET
 *   and ID read) -> {RET "0" / "1", ID, LEAVE [leave]}.
 * EDU10302 leaves (AttendanceLeave_T/P: LEAVERESP list): UID, CID, MID, IPG; a parent's own, a
 *   teacher's those sent to him -> [{ID, PUPILS [the parent's children there], CID, CONTENT, STATE, TEANAME, STUNAME (the parent),
 *   STARTTIME, ENDTIME, LEAVETIME, THURL, PHURL, PTEL}]; EDU10304 the leave ID.
 * EDU10303 the teacher reads (agrees to) leave ID, STATE "1" (RET read) -> {RET, ID, LEAVE [leave]}.
 * EDU10305 the class CID's leaves covering now (StudentAttendanceTableActivity: SID, CONTENT,
 *   STATUS "0" agreed) -> [{SID, PUPILS [names], CONTENT, STATUS}].
 * EDU4002 the class CLID's grades (ScoreTeacherActivity: ScoreInfo list), oldest first ->
 *   [{SRID, SUBJECTS [names], SRNM, SRTP, SCTP, SRTM, SEND, SYNM (signed pupils), SNNM (unsigned), CONF, NOCONF,
 *   CLID, CLNA}].
 * EDU4003 the analysis of grades SRID (ScoreAnalysisTActivity: Gson ScoreDetailInfo) -> {TAVG,
 *   SALT [{SUID, SUNM, SCRE (class average), SFUL}], SAVG [..], SCLT [{STID, STNM, SORD, STOL,
 *   SULT [one per subject]}]}.
 * EDU4004 send grades SRID of class CLID to the parents (ScoreListSendListener: SCRT read; STID
 *   empty: the whole class) -> {SCRT "0" / "1", SRID, PARENTS [{UID}]}.
 * EDU4001 a parent's sent grades (ScoreParentActivity: ScoreInfoP list), oldest first: PID, CLID
 *   -> [{SRID, SRNM, SRNT "subject:score,...", SRTP, SCTP, SRTM, SEID, SENM, ISSIGN "0" (to sign),
 *   SIGN, TOT, RANK, ISTOT, ISRANK, SCFD (the key to sign), SCLT [{SUID, SUNM, SCRE, SFUL}]}].
 * EDU4005 the parent signs SCFD (SCRT read) -> {SCRT, SCFD, SIGNED [{SEID}]}.
 * EDU2003 a new wrong question (LearningAddErrQuestion: "请求成功" in RET, SUCCESS ["id"] > 0):
 *   CONTENT, PICURL (uploaded paths, comma separated), SUBID (the subject's name) -> Reply.
 * EDU10200 a user's documents (MainDocumentActivity, JianyingActivity, LogActivity: TD list):
 *   AUTHORID, MID, PASE, TYPE ("1" the diary: trends without photos; else all) -> [TD].
 * EDU10016 my school's pictures (MySchoolActivity: ScrollPic list) -> [{ID, IMGS [PURL], PURL, PTLE, SID (link)}].
 * EDU10220 my school's classes (MySchoolActivity: SchoolClassInfo list) -> [{CLSID, TEACHERS [{UID, NAME}], CLSNAME, ...}].
 * EDU2002, EDU2004 (shared with the grade and error-book screens) are ClassWorkCodes', EDU2007
 * FriendZoneCodes', EDU1215 StartCodes'. EDU10015 has no caller in the app and is not answered.
 */
final class SchoolCodes implements Codes.Area {
	private static final String[] TIMES = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
	private static final int PAGE = 10;

	@Override
	public void register(Codes codes) {
		codes.put("EDU8003", SchoolCodes::rollCall);
		codes.put("EDU8004", SchoolCodes::rollCalls);
		codes.put("EDU8006", SchoolCodes::sendRollCall);
		codes.put("EDU8007", SchoolCodes::absences);
		codes.put("EDU8005", SchoolCodes::absencesById);
		codes.put("EDU10301", SchoolCodes::askLeave);
		codes.put("EDU10302", SchoolCodes::leaves);
		codes.put("EDU10303", SchoolCodes::readLeave);
		codes.put("EDU10304", SchoolCodes::leave);
		codes.put("EDU10305", SchoolCodes::onLeave);
		codes.put("EDU4002", SchoolCodes::grades);
		codes.put("EDU4003", SchoolCodes::analysis);
		codes.put("EDU4004", SchoolCodes::sendGrades);
		codes.put("EDU4001", SchoolCodes::childGrades);
		codes.put("EDU4005", SchoolCodes::sign);
		codes.put("EDU2003", SchoolCodes::addErrorQuestion);
		codes.put("EDU10200", SchoolCodes::documents);
		codes.put("EDU10016", SchoolCodes::pictures);
		codes.put("EDU10220", SchoolCodes::classes);
	}

	// ---------------------------------------------------------------- roll calls

	static String rollCall(Req r) {
		Store st = r.store;
		String cls = r.param("CLID");
		List<Object> absent = new ArrayList<>();
		List<String> names = new ArrayList<>();
		List<String> absentIds = new ArrayList<>();
		for (String id : ids(r.param("UIDS"))) {
			// the roster is the class group: its teachers are not called
			List<String> pupils = pupils(st, id, cls);
			if (!pupils.isEmpty()) {
				absent.add(row("UID", id, "NAME", String.join(",", pupils)));
				absentIds.add(id);
				names.addAll(pupils);
			}
		}
		if (!teaches(st, r.userId, cls) || absent.isEmpty()) {
			return Json.write(row("ID", "", "STATUS", "1", "TIM", "", "ABSENT", List.of()));
		}
		Map<String, Object> rc = st.insert("rollCalls", row("clsId", cls, "teacherId", r.userId, "time", now(),
				"absent", absentIds, "names", String.join(",", names), "sent", "0"));
		return Json.write(row("ID", str(rc, "id"), "STATUS", "0", "TIM", str(rc, "time"), "ABSENT", absent));
	}

	/** The names of the pupils an id of the class roster stands for: a parent's children in the class, or a pupil. */
	private static List<String> pupils(Store st, String id, String cls) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> s : st.children(id)) {
			if (cls.equals(str(s, "clsId"))) {
				out.add(str(s, "realName"));
			}
		}
		Map<String, Object> s = st.find("students", "id", id);
		if (out.isEmpty() && s != null && cls.equals(str(s, "clsId"))) {
			out.add(str(s, "realName"));
		}
		return out;
	}

	static String rollCalls(Req r) {
		List<Object> out = new ArrayList<>();
		if (teaches(r.store, r.userId, r.param("CLID"))) {
			for (Map<String, Object> rc : page(r.store.findAll("rollCalls", "clsId", r.param("CLID")), r.param("MID"), r.param("SIZE"))) {
				out.add(row("ID", str(rc, "id"), "ABSENT", list(rc, "absent"), "CLID", str(rc, "clsId"), "TIM", str(rc, "time"),
						"UIDS", str(rc, "names"), "HS", str(rc, "sent")));
			}
		}
		return Json.write(out);
	}

	static String sendRollCall(Req r) {
		Store st = r.store;
		Map<String, Object> rc = st.find("rollCalls", "id", r.param("ID"));
		if (rc == null || !r.userId.equals(str(rc, "teacherId"))) {
			return Json.write(row("STATUS", "1", "ID", r.param("ID"), "PARENTS", List.of()));
		}
		rc.put("sent", "1");
		r.server.remind(absentParents(st, rc), 20007, str(rc, "id"));
		List<Object> parents = new ArrayList<>();
		for (String p : absentParents(st, rc)) {
			parents.add(row("UID", p));
		}
		return Json.write(row("STATUS", "0", "ID", str(rc, "id"), "PARENTS", parents));
	}

	/** The parents of the pupils absent at a roll call (the absent ids are parents or pupils). */
	@SuppressWarnings("unchecked")
	private static Set<String> absentParents(Store st, Map<String, Object> rc) {
		Set<String> out = new LinkedHashSet<>();
		for (Object id : (List<Object>) rc.get("absent")) {
			if (!st.children(id.toString()).isEmpty()) {
				out.add(id.toString());
			}
			for (Map<String, Object> p : st.findAll("parents", "studentId", id)) {
				out.add(str(p, "parentId"));
			}
		}
		return out;
	}

	static String absences(Req r) {
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> rc : r.store.table("rollCalls")) {
			if ("1".equals(str(rc, "sent")) && absentParents(r.store, rc).contains(r.userId)) {
				mine.add(rc);
			}
		}
		return absences(r, page(mine, r.param("MID"), r.param("SIZE")));
	}

	static String absencesById(Req r) {
		List<String> ids = ids(r.param("IDS"));
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> rc : page(r.store.table("rollCalls"), "", String.valueOf(Integer.MAX_VALUE))) {
			if (ids.contains(str(rc, "id")) && "1".equals(str(rc, "sent")) && absentParents(r.store, rc).contains(r.userId)) {
				mine.add(rc);
			}
		}
		return absences(r, mine);
	}

	private static String absences(Req r, List<Map<String, Object>> rows) {
		Set<String> children = new LinkedHashSet<>();
		for (Map<String, Object> s : r.store.children(r.userId)) {
			children.add(str(s, "realName"));
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> rc : rows) {
			List<String> mine = new ArrayList<>();
			for (String name : ids(str(rc, "names"))) {
				if (children.contains(name)) {
					mine.add(name);
				}
			}
			out.add(row("ID", str(rc, "id"), "PUPILS", mine, "TNA", str(r.store.user(str(rc, "teacherId")), "realName"),
					"CON", String.join(",", mine), "TIM", str(rc, "time")));
		}
		return Json.write(out);
	}

	// ---------------------------------------------------------------- leaves

	static String askLeave(Req r) {
		Store st = r.store;
		Map<String, Object> me = st.user(r.userId);
		Map<String, Object> teacher = st.user(r.param("TEAID"));
		String cid = r.param("CID");
		boolean childThere = false;
		for (Map<String, Object> s : st.children(r.userId)) {
			childThere |= cid.equals(str(s, "clsId"));
		}
		Date start = time(r.param("STARTTIME"));
		Date end = time(r.param("ENDTIME"));
		if (me == null || !r.userId.equals(r.param("STUID")) || !childThere || teacher == null
				|| !teaches(st, r.param("TEAID"), cid) || r.param("CONTENT").trim().isEmpty()
				|| start == null || end == null || !end.after(start)) {
			return Json.write(row("RET", "1", "ID", "", "LEAVE", List.of()));
		}
		Map<String, Object> l = st.insert("leaves", row("cid", cid, "stuId", r.userId, "teaId", r.param("TEAID"),
				"content", r.param("CONTENT"), "startTime", r.param("STARTTIME"), "endTime", r.param("ENDTIME"),
				"state", "0", "leaveTime", now()));
		r.server.remind(List.of(r.param("TEAID")), 20008, cid); // the teacher's leave screen counts by class
		return Json.write(row("RET", "0", "ID", str(l, "id"), "LEAVE", List.of(leave(st, l))));
	}

	static String leaves(Req r) {
		Store st = r.store;
		String uid = r.param("UID").isEmpty() ? r.userId : r.param("UID");
		List<Map<String, Object>> rows = new ArrayList<>();
		if (uid.equals(r.userId)) {
			for (Map<String, Object> l : st.findAll("leaves", "cid", r.param("CID"))) {
				if (uid.equals(str(l, "stuId")) || uid.equals(str(l, "teaId"))) {
					rows.add(l);
				}
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : page(rows, r.param("MID"), r.param("IPG"))) {
			out.add(leave(st, l));
		}
		return Json.write(out);
	}

	static String leave(Req r) {
		Map<String, Object> l = r.store.find("leaves", "id", r.param("ID"));
		List<Object> out = new ArrayList<>();
		if (l != null && (r.userId.equals(str(l, "stuId")) || r.userId.equals(str(l, "teaId")))) {
			out.add(leave(r.store, l));
		}
		return Json.write(out);
	}

	static String readLeave(Req r) {
		Map<String, Object> l = r.store.find("leaves", "id", r.param("ID"));
		if (l == null || !r.userId.equals(str(l, "teaId")) || !"1".equals(r.param("STATE"))) {
			return Json.write(row("RET", "1", "ID", r.param("ID"), "LEAVE", List.of()));
		}
		l.put("state", "1");
		r.server.remind(List.of(str(l, "stuId")), 20008, str(l, "id"));
		return Json.write(row("RET", "0", "ID", str(l, "id"), "LEAVE", List.of(leave(r.store, l))));
	}

	static String onLeave(Req r) {
		Date now = new Date();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : r.store.findAll("leaves", "cid", r.param("CID"))) {
			Date start = time(str(l, "startTime"));
			Date end = time(str(l, "endTime"));
			if (start != null && end != null && !now.before(start) && !now.after(end)) {
				out.add(row("SID", str(l, "stuId"), "PUPILS", pupils(r.store, str(l, "stuId"), str(l, "cid")), "CONTENT", str(l, "content"),
						"STATUS", "1".equals(str(l, "state")) ? "0" : "1"));
			}
		}
		return Json.write(out);
	}

	/** A leave as com.bratanor.xml.bean.LEAVERESP reads it. */
	private static Map<String, Object> leave(Store st, Map<String, Object> l) {
		Map<String, Object> p = st.user(str(l, "stuId"));
		Map<String, Object> t = st.user(str(l, "teaId"));
		return row("ID", str(l, "id"), "PUPILS", pupils(st, str(l, "stuId"), str(l, "cid")), "CID", str(l, "cid"), "CONTENT", str(l, "content"), "STATE", str(l, "state"),
				"TEANAME", str(t, "realName"), "STUNAME", str(p, "realName"), "STARTTIME", str(l, "startTime"),
				"ENDTIME", str(l, "endTime"), "LEAVETIME", str(l, "leaveTime"), "THURL", str(t, "headUrl"),
				"PHURL", str(p, "headUrl"), "PTEL", str(p, "tel"));
	}

	// ---------------------------------------------------------------- grades

	static String grades(Req r) {
		Store st = r.store;
		String cls = r.param("CLID");
		List<Object> out = new ArrayList<>();
		if (teaches(st, r.userId, cls)) {
			List<Map<String, Object>> rows = page(st.findAll("scores", "clsId", cls), "", String.valueOf(Integer.MAX_VALUE));
			for (int i = rows.size() - 1; i >= 0; i--) {
				Map<String, Object> g = rows.get(i);
				List<String> signed = new ArrayList<>();
				List<String> unsigned = new ArrayList<>();
				for (Map<String, Object> p : maps(g, "pupils")) {
					String name = str(st.find("students", "id", str(p, "stuId")), "realName");
					("1".equals(str(p, "signed")) ? signed : unsigned).add(name);
				}
				List<String> subjects = new ArrayList<>();
				for (Map<String, Object> sub : maps(g, "subjects")) {
					subjects.add(str(sub, "name"));
				}
				out.add(row("SRID", str(g, "id"), "SUBJECTS", subjects, "SRNM", str(g, "name"), "SRTP", str(g, "type"),
						"SCTP", str(g, "sctp"), "SRTM", str(g, "time"), "SEND", str(g, "sent"), "SYNM", String.join(",", signed),
						"SNNM", String.join(",", unsigned), "CONF", String.valueOf(signed.size()),
						"NOCONF", String.valueOf(unsigned.size()), "CLID", cls,
						"CLNA", str(st.find("classes", "id", cls), "name")));
			}
		}
		return Json.write(out);
	}

	static String analysis(Req r) {
		Store st = r.store;
		Map<String, Object> g = st.find("scores", "id", r.param("SRID"));
		if (g == null || !teaches(st, r.userId, str(g, "clsId"))) {
			return Json.write(row("TAVG", "", "SALT", List.of(), "SAVG", List.of(), "SCLT", List.of()));
		}
		List<Map<String, Object>> subjects = maps(g, "subjects");
		List<Map<String, Object>> pupils = maps(g, "pupils");
		double[] sums = new double[subjects.size()];
		double total = 0;
		List<Object> sclt = new ArrayList<>();
		for (Map<String, Object> p : pupils) {
			List<String> scores = scores(p, subjects.size());
			for (int k = 0; k < sums.length; k++) {
				sums[k] += number(scores.get(k));
			}
			total += total(scores);
			sclt.add(row("STID", str(p, "stuId"), "STNM", str(st.find("students", "id", str(p, "stuId")), "realName"),
					"SORD", rank(g, p), "STOL", text(total(scores)), "SULT", scores));
		}
		List<Object> salt = new ArrayList<>();
		List<Object> savg = new ArrayList<>();
		for (int k = 0; k < subjects.size(); k++) {
			String avg = pupils.isEmpty() ? "" : text(sums[k] / pupils.size());
			Map<String, Object> s = subjects.get(k);
			salt.add(row("SUID", str(s, "id"), "SUNM", str(s, "name"), "SCRE", avg, "SFUL", str(s, "full")));
			savg.add(avg);
		}
		return Json.write(row("TAVG", pupils.isEmpty() ? "" : text(total / pupils.size()), "SALT", salt,
				"SAVG", savg, "SCLT", sclt));
	}

	static String sendGrades(Req r) {
		Store st = r.store;
		Map<String, Object> g = st.find("scores", "id", r.param("SRID"));
		if (g == null || !str(g, "clsId").equals(r.param("CLID")) || !teaches(st, r.userId, str(g, "clsId"))) {
			return Json.write(row("SCRT", "1", "SRID", r.param("SRID"), "PARENTS", List.of()));
		}
		List<Object> parents = new ArrayList<>();
		for (Map<String, Object> p : maps(g, "pupils")) {
			if (r.param("STID").isEmpty() || r.param("STID").equals(str(p, "stuId"))) {
				for (Map<String, Object> link : st.findAll("parents", "studentId", str(p, "stuId"))) {
					parents.add(row("UID", str(link, "parentId")));
					r.server.remind(List.of(str(link, "parentId")), 20006, str(g, "id"));
				}
			}
		}
		g.put("sent", "1");
		if (st.find("exams", "id", str(g, "id")) == null) {
			Map<String, Object> cls = st.find("classes", "id", str(g, "clsId"));
			st.table("exams").add(row("id", str(g, "id"), "name", str(g, "name"), "type", examType(str(g, "type")),
					"semester", str(g, "semester"), "date", str(g, "time").split(" ")[0],
					"schId", str(cls, "schId"), "clsId", str(g, "clsId")));
		}
		return Json.write(row("SCRT", "0", "SRID", str(g, "id"), "PARENTS", parents));
	}

	static String childGrades(Req r) {
		Store st = r.store;
		List<Object> out = new ArrayList<>();
		if (!r.userId.equals(r.param("PID"))) {
			return Json.write(out);
		}
		List<Map<String, Object>> children = st.children(r.userId);
		for (Map<String, Object> g : page(st.table("scores"), "", String.valueOf(Integer.MAX_VALUE))) {
			if (!"1".equals(str(g, "sent"))
					|| !(r.param("CLID").isEmpty() || r.param("CLID").equals(str(g, "clsId")))) {
				continue;
			}
			List<Map<String, Object>> subjects = maps(g, "subjects");
			for (Map<String, Object> p : maps(g, "pupils")) {
				Map<String, Object> child = null;
				for (Map<String, Object> s : children) {
					child = str(s, "id").equals(str(p, "stuId")) ? s : child;
				}
				if (child == null) {
					continue;
				}
				List<String> scores = scores(p, subjects.size());
				List<String> srnt = new ArrayList<>();
				List<Object> sclt = new ArrayList<>();
				for (int k = 0; k < subjects.size(); k++) {
					Map<String, Object> s = subjects.get(k);
					srnt.add(str(s, "name") + ":" + scores.get(k));
					sclt.add(row("SUID", str(s, "id"), "SUNM", str(s, "name"), "SCRE", scores.get(k), "SFUL", str(s, "full")));
				}
				out.add(0, row("SRID", str(g, "id"), "SRNM", str(g, "name"), "SRNT", String.join(",", srnt),
						"SRTP", str(g, "type"), "SCTP", str(g, "sctp"), "SRTM", str(g, "time"),
						"SEID", str(child, "id"), "SENM", str(child, "realName"), "ISSIGN", "0",
						"SIGN", "1".equals(str(p, "signed")) ? "1" : "0", "TOT", text(total(scores)),
						"RANK", rank(g, p), "ISTOT", "1", "ISRANK", "1", "SCFD", str(p, "id"), "SCLT", sclt));
			}
		}
		return Json.write(out);
	}

	static String sign(Req r) {
		Store st = r.store;
		for (Map<String, Object> g : st.table("scores")) {
			for (Map<String, Object> p : maps(g, "pupils")) {
				if (!r.param("SCFD").isEmpty() && r.param("SCFD").equals(str(p, "id")) && "1".equals(str(g, "sent"))) {
					for (Map<String, Object> s : st.children(r.userId)) {
						if (str(s, "id").equals(str(p, "stuId"))) {
							p.put("signed", "1");
							return Json.write(row("SCRT", "0", "SCFD", str(p, "id"), "SIGNED", List.of(row("SEID", str(s, "id")))));
						}
					}
				}
			}
		}
		return Json.write(row("SCRT", "1", "SCFD", r.param("SCFD"), "SIGNED", List.of()));
	}

	/** A pupil's scores, one per subject ("" when missing). */
	private static List<String> scores(Map<String, Object> pupil, int n) {
		List<String> out = new ArrayList<>();
		Object v = pupil.get("scores");
		List<?> given = v instanceof List ? (List<?>) v : List.of();
		for (int k = 0; k < n; k++) {
			out.add(k < given.size() ? given.get(k).toString() : "");
		}
		return out;
	}

	private static double total(List<String> scores) {
		double t = 0;
		for (String s : scores) {
			t += number(s);
		}
		return t;
	}

	/** 1 + the number of the pupils with a higher total. */
	private static String rank(Map<String, Object> g, Map<String, Object> pupil) {
		int n = maps(g, "subjects").size();
		double mine = total(scores(pupil, n));
		int rank = 1;
		for (Map<String, Object> p : maps(g, "pupils")) {
			rank += total(scores(p, n)) > mine ? 1 : 0;
		}
		return String.valueOf(rank);
	}

	private static String examType(String type) {
		switch (type) {
		case "0": return "月考";
		case "1": return "期中考试";
		case "2": return "期末考试";
		default: return type;
		}
	}

	// ---------------------------------------------------------------- wrong questions

	static String addErrorQuestion(Req r) {
		Store st = r.store;
		List<String> pics = ids(r.param("PICURL"));
		for (String path : pics) {
			if (st.find("files", "path", path) == null) {
				return Reply.fail("3", "图片不存在");
			}
		}
		Map<String, Object> me = st.user(r.userId);
		String subName = r.param("SUBID").trim();
		if (me == null || subName.isEmpty() || (r.param("CONTENT").trim().isEmpty() && pics.isEmpty())) {
			return Reply.fail("3", "错题不完整");
		}
		Map<String, Object> subject = st.find("subjects", "name", subName);
		Map<String, Object> q = st.insert("errorQuestions", row("userId", r.userId, "content", r.param("CONTENT"),
				"picUrl", String.join(",", pics), "subId", str(subject, "id"), "subName", subName,
				"createTime", now(), "fileId", pics.isEmpty() ? "" : pics.get(0)));
		return Reply.ok(List.of(str(q, "id")));
	}

	// ---------------------------------------------------------------- documents

	static String documents(Req r) {
		Store st = r.store;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : st.findAll("trends", "authId", r.param("AUTHORID"))) {
			if (!"1".equals(r.param("TYPE")) || list(t, "images").isEmpty()) {
				rows.add(t);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> t : page(rows, r.param("MID"), r.param("PASE"))) {
			Map<String, Object> a = st.user(str(t, "authId"));
			List<Object> images = new ArrayList<>();
			for (Object path : list(t, "images")) {
				images.add(row("SMALL", path, "BIG", path));
			}
			List<Object> comments = new ArrayList<>();
			for (Map<String, Object> c : page(st.findAll("trendComments", "dtId", str(t, "id")), "", String.valueOf(Integer.MAX_VALUE))) {
				Map<String, Object> u = st.user(str(c, "uid"));
				comments.add(0, row("COMMID", str(c, "id"), "COMMNM", str(u, "realName"), "COMHD", str(u, "headUrl"),
						"COMMCNT", str(c, "cnt"), "COMTIME", str(c, "time")));
			}
			List<Object> likes = new ArrayList<>();
			boolean liked = false;
			for (Map<String, Object> l : st.findAll("trendLikes", "dtId", str(t, "id"))) {
				likes.add(row("UID", str(l, "uid"), "NAME", str(st.user(str(l, "uid")), "realName")));
				liked |= r.userId.equals(str(l, "uid"));
			}
			out.add(row("DTID", str(t, "id"), "TYPE", str(t, "type"), "AUTHID", str(t, "authId"),
					"AUTHNM", str(a, "realName"), "UTYPE", Store.roleType(str(a, "roleId")), "HDURL", str(a, "headUrl"),
					"PHTIME", str(t, "time"), "CNT", str(t, "cnt"), "IMLT", images, "COMLS", comments,
					"TARGETID", str(t, "targetId"), "ZANNUMB", String.valueOf(likes.size()), "ZANLS", likes,
					"ISFAVOR", liked ? "1" : "0", "TITLE", str(t, "title"), "READCOUNT", str(t, "readCount")));
		}
		return Json.write(out);
	}

	// ---------------------------------------------------------------- my school

	static String pictures(Req r) {
		List<Object> out = new ArrayList<>();
		for (String sch : schools(r.store, r.userId)) {
			for (Map<String, Object> p : r.store.findAll("schoolPics", "schId", sch)) {
				out.add(row("ID", str(p, "id"), "IMGS", str(p, "url").isEmpty() ? List.of() : List.of(str(p, "url")),
						"PURL", str(p, "url"), "PTLE", str(p, "title"), "SID", str(p, "link")));
			}
		}
		return Json.write(out);
	}

	static String classes(Req r) {
		Store st = r.store;
		List<Object> out = new ArrayList<>();
		for (String sch : schools(st, r.userId)) {
			Map<String, Object> school = st.find("schools", "id", sch);
			for (Map<String, Object> c : st.findAll("classes", "schId", sch)) {
				Map<String, Object> advisor = st.user(str(c, "advisorId"));
				List<Object> teachers = new ArrayList<>();
				for (Map<String, Object> ct : st.findAll("classTeachers", "clsId", str(c, "id"))) {
					teachers.add(row("UID", str(ct, "userId"), "NAME", str(st.user(str(ct, "userId")), "realName")));
				}
				out.add(row("CLSID", str(c, "id"), "TEACHERS", teachers, "CLSNAME", str(c, "name"), "CLASSNO", str(c, "id"), "CLASSLOG", "",
						"GRAID", str(c, "graId"), "SCHID", sch, "SCHNAME", str(school, "name"), "LOGOURL", "",
						"QRCODEURL", "", "ADDRESS", str(school, "address"), "ADVISORID", str(c, "advisorId"),
						"ADVISORNAME", str(advisor, "realName"), "STATUS", "1", "DELETEFLAG", "1", "ISGRADUATED", "0"));
			}
		}
		return Json.write(out);
	}

	/** The user's school, else his children's. */
	private static Set<String> schools(Store st, String userId) {
		Set<String> out = new LinkedHashSet<>();
		String own = str(st.user(userId), "schId");
		if (!own.isEmpty()) {
			out.add(own);
		}
		for (Map<String, Object> s : st.children(userId)) {
			out.add(str(s, "schId"));
		}
		out.remove("");
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static boolean teaches(Store st, String userId, String clsId) {
		for (Map<String, Object> ct : st.findAll("classTeachers", "clsId", clsId)) {
			if (str(ct, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat(TIMES[0]).format(new Date());
	}

	/** A time as the app writes it, or null. */
	private static Date time(String text) {
		for (String p : TIMES) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			try {
				return f.parse(text.trim());
			} catch (ParseException e) {
				// the next pattern
			}
		}
		return null;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 90.0 as "90", 85.5 as "85.5". */
	private static String text(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(java.util.Locale.ROOT, "%.1f", d);
	}

	/** The comma separated ids, blanks and repeats dropped. */
	private static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		for (String s : joined.split(",")) {
			if (!s.trim().isEmpty() && !out.contains(s.trim())) {
				out.add(s.trim());
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v instanceof List ? (List<Object>) v : List.of();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Map<String, Object> row, String key) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : list(row, key)) {
			if (o instanceof Map) {
				out.add((Map<String, Object>) o);
			}
		}
		return out;
	}

	/** Newest (highest id) first, older than the id "before" when it is one, at most size (PAGE when not a number). */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String before, String size) {
		long cursor = before.matches("\\d{1,15}") && !"0".equals(before) ? Long.parseLong(before) : Long.MAX_VALUE;
		int n = size.matches("\\d{1,10}") && Long.parseLong(size) > 0 ? (int) Math.min(Integer.MAX_VALUE, Long.parseLong(size)) : PAGE;
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Long.compare(id(b), id(a)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : sorted) {
			if (out.size() < n && id(m) < cursor) {
				out.add(m);
			}
		}
		return out;
	}

	private static long id(Map<String, Object> row) {
		String id = str(row, "id");
		return id.matches("\\d{1,15}") ? Long.parseLong(id) : 0;
	}
}
