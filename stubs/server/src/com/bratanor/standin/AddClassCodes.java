// Stand-in for the app's servers: the codes of "add a class" - school search, a school's grades
// and classes, creating a class, a class by its code, joining a class and adding a pupil.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class's code is its id: CreateClassDoneFragment shows CLSID as the code (and in the QR code)
 * and SearchClassByCodeFragment sends the typed code as CLSID.
 * Tables besides the start codes' ones: schools {id, name, address}; grades {id, schId, name};
 * classes {id, name, schId, graId, advisorId}.
 * Replies, each read by the app as named (success = "请求成功" in RET, data by Gson):
 * EDU0300 school search (SearchSchoolFragment: SHKEY) -> [{SCHID, SCHNAME, ADDRESS}] of the schools
 *   whose name contains SHKEY.
 * EDU0301 a school (SelectClassFragment: SCHID) -> [SchoolInfo {SCHID, SCHNAME, ADDRESS, GRALIST:
 *   [{GRAID, GRANAME, CLSLIST:[class]}]}], [] for an unknown school.
 * EDU0303 a teacher creates a class (CreateClassFragment: SCHID, GRAID, CLSNAME) -> [class with
 *   STATUS "0"], STATUS "1" when the school has a class of that name, [] when refused (no teacher,
 *   no such grade in the school, empty name). The creator becomes the class's teacher and advisor.
 * EDU0304 a class by its code (SearchClassByCodeFragment, AddClassActivity: CLSID) -> [class], []
 *   when there is none.
 * EDU1112 join a class (JoinClassFragment: CLSID, UID) -> [{STA}], [] when there is no such class.
 *   A teacher joins himself (UID his own id); a parent puts his pupils without a class (UID their
 *   ids, comma separated) in it. STA "0" done, "1" refused (nothing is changed). The stand-in has
 *   no one to approve, so the application takes effect at once.
 * A user made one of a class's people (its creator, a teacher or parent who joins) is invited to the class's room.
 * EDU1109 a parent adds a pupil (AddStudentFragment: CNM name, CGD gender) -> [{STA, CID}]; STA "0"
 *   with CID the new pupil's id, "1" bad request, "2" a child of that name exists, "3" five children
 *   already.
 * class = SchoolClassInfo {CLSID, CLSNAME, GRAID, SCHID, SCHNAME, ADDRESS, ADVISORID, ADVISORNAME}.
 */
final class AddClassCodes implements Codes.Area {
	private static final int MAX_CHILDREN = 5;

	@Override
	public void register(Codes codes) {
		codes.put("EDU0300", AddClassCodes::searchSchool);
		codes.put("EDU0301", AddClassCodes::school);
		codes.put("EDU0303", AddClassCodes::createClass);
		codes.put("EDU0304", AddClassCodes::classByCode);
		codes.put("EDU1112", AddClassCodes::join);
		codes.put("EDU1109", AddClassCodes::addStudent);
	}

	static String searchSchool(Req r) {
		String key = r.param("SHKEY").trim();
		List<Object> out = new ArrayList<>();
		if (!key.isEmpty()) {
			for (Map<String, Object> s : r.store.table("schools")) {
				if (str(s, "name").contains(key)) {
					out.add(row("SCHID", str(s, "id"), "SCHNAME", str(s, "name"), "ADDRESS", str(s, "address")));
				}
			}
		}
		return Reply.ok(out);
	}

	static String school(Req r) {
		Map<String, Object> s = r.store.find("schools", "id", r.param("SCHID"));
		if (s == null) {
			return Reply.ok(List.of());
		}
		List<Object> grades = new ArrayList<>();
		for (Map<String, Object> g : r.store.findAll("grades", "schId", str(s, "id"))) {
			List<Object> classes = new ArrayList<>();
			for (Map<String, Object> c : r.store.findAll("classes", "graId", str(g, "id"))) {
				classes.add(classInfo(r.store, c));
			}
			grades.add(row("GRAID", str(g, "id"), "GRANAME", str(g, "name"), "CLSLIST", classes));
		}
		return Reply.ok(row("SCHID", str(s, "id"), "SCHNAME", str(s, "name"), "ADDRESS", str(s, "address"),
				"GRALIST", grades));
	}

	static String createClass(Req r) {
		Map<String, Object> teacher = r.store.user(r.userId);
		String schId = r.param("SCHID");
		Map<String, Object> grade = r.store.find("grades", "id", r.param("GRAID"));
		String name = r.param("CLSNAME").trim();
		if (teacher == null || !Store.TEACHER.equals(str(teacher, "roleId")) || grade == null
				|| !schId.equals(str(grade, "schId")) || name.isEmpty()) {
			return Reply.ok(List.of());
		}
		for (Map<String, Object> c : r.store.findAll("classes", "schId", schId)) {
			if (name.equals(str(c, "name"))) {
				Map<String, Object> m = classInfo(r.store, c);
				m.put("STATUS", "1");
				return Reply.ok(m);
			}
		}
		Map<String, Object> c = r.store.insert("classes", row("name", name, "schId", schId,
				"graId", str(grade, "id"), "advisorId", str(teacher, "id")));
		addTeacher(r, teacher, c);
		Map<String, Object> m = classInfo(r.store, c);
		m.put("STATUS", "0");
		return Reply.ok(m);
	}

	static String classByCode(Req r) {
		Map<String, Object> c = r.store.find("classes", "id", r.param("CLSID").trim());
		return c == null ? Reply.ok(List.of()) : Reply.ok(classInfo(r.store, c));
	}

	static String join(Req r) {
		Map<String, Object> c = r.store.find("classes", "id", r.param("CLSID"));
		if (c == null) {
			return Reply.ok(List.of());
		}
		Map<String, Object> user = r.store.user(r.userId);
		String uid = r.param("UID");
		if (user != null && Store.TEACHER.equals(str(user, "roleId"))) {
			if (!uid.equals(str(user, "id")) || r.store.classIds(user).contains(str(c, "id"))) {
				return sta("1");
			}
			addTeacher(r, user, c);
			return sta("0");
		}
		if (user == null || !Store.PARENT.equals(str(user, "roleId")) || uid.isEmpty()) {
			return sta("1");
		}
		List<Map<String, Object>> pupils = new ArrayList<>();
		List<Map<String, Object>> children = r.store.children(str(user, "id"));
		for (String id : uid.split(",")) {
			Map<String, Object> s = r.store.find("students", "id", id.trim());
			if (s == null || !children.contains(s) || !str(s, "clsId").isEmpty() || pupils.contains(s)) {
				return sta("1");
			}
			pupils.add(s);
		}
		for (Map<String, Object> s : pupils) {
			s.put("clsId", str(c, "id"));
			s.put("schId", str(c, "schId"));
		}
		r.server.joinedClass(str(c, "id"), str(user, "id"));
		return sta("0");
	}

	static String addStudent(Req r) {
		Map<String, Object> parent = r.store.user(r.userId);
		String name = r.param("CNM").trim();
		if (parent == null || !Store.PARENT.equals(str(parent, "roleId")) || name.isEmpty()) {
			return sta("1");
		}
		List<Map<String, Object>> children = r.store.children(str(parent, "id"));
		for (Map<String, Object> s : children) {
			if (name.equals(str(s, "realName"))) {
				return sta("2");
			}
		}
		if (children.size() >= MAX_CHILDREN) {
			return sta("3");
		}
		Map<String, Object> s = r.store.insert("students", row("realName", name, "gender", r.param("CGD"),
				"birthday", "", "clsId", "", "schId", ""));
		r.store.table("parents").add(row("parentId", str(parent, "id"), "studentId", str(s, "id"), "relation", ""));
		return Reply.ok(row("STA", "0", "CID", str(s, "id")));
	}

	private static String sta(String sta) {
		return Reply.ok(row("STA", sta));
	}

	/**
	 * Makes the teacher one of the class's teachers, invited to its room; his school becomes the class's when he
	 * has none.
	 */
	private static void addTeacher(Req r, Map<String, Object> teacher, Map<String, Object> c) {
		r.store.table("classTeachers").add(row("clsId", str(c, "id"), "userId", str(teacher, "id")));
		if (str(teacher, "schId").isEmpty()) {
			teacher.put("schId", str(c, "schId"));
		}
		r.server.joinedClass(str(c, "id"), str(teacher, "id"));
	}

	/** A classes row as com.bratanor.edusun.model.SchoolClassInfo reads it. */
	private static Map<String, Object> classInfo(Store st, Map<String, Object> c) {
		Map<String, Object> s = st.find("schools", "id", str(c, "schId"));
		Map<String, Object> advisor = st.user(str(c, "advisorId"));
		return row("CLSID", str(c, "id"), "CLSNAME", str(c, "name"), "GRAID", str(c, "graId"),
				"SCHID", str(c, "schId"), "SCHNAME", str(s, "name"), "ADDRESS", str(s, "address"),
				"ADVISORID", str(advisor, "id"), "ADVISORNAME", str(advisor, "realName"));
	}
}
