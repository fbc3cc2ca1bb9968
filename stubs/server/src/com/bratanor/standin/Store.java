// Stand-in for the app's servers: the data they keep. Tables of rows (users, roles, schools,
// classes, students, groups, posts, files, issued codes, ...) in memory, and on disk when a data
// directory is given.
package com.bratanor.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table is a list of rows; a row is a map from field name to value (strings, or lists and maps
 * for nested values). Each area keeps its own tables by name; {@link #table(String)} makes one on
 * first use. Every method locks the store, and the server runs each request under the same lock,
 * so a handler may read and change rows freely.
 *
 * Tables used by the start codes:
 * accounts {loginName, password}; users {id, loginName, roleId (6 teacher, 8 parent), realName,
 * gender, headUrl, schId, subId, subName, signature, tel, email, birthday} - one row per role;
 * schools {id, name}; classes {id, name, schId}; classTeachers {clsId, userId};
 * students {id, realName, gender, birthday, clsId, schId}; parents {parentId, studentId, relation};
 * codes {loginName, purpose, code}; keywords {word}; files {path, fileName, size, suffix};
 * release {VERSION, VERSIONCODE, LEVEL, CONTENT, UPURL, CREATETIME} (empty: the app is current).
 */
public final class Store {
	public static final String TEACHER = "6";
	public static final String PARENT = "8";

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> memFiles = new HashMap<>();
	private final Path dataDir;
	private final SecureRandom random = new SecureRandom();
	private long seq = 10000;

	private Store(Path dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Loads dataDir/store.json when it exists, else the seed file (when not null and present).
	 * With a null dataDir everything stays in memory.
	 */
	@SuppressWarnings("unchecked")
	public static Store load(Path dataDir, Path seed) throws IOException {
		Store st = new Store(dataDir);
		Path from = null;
		if (dataDir != null && Files.exists(dataDir.resolve("store.json"))) {
			from = dataDir.resolve("store.json");
		} else if (seed != null && Files.exists(seed)) {
			from = seed;
		}
		if (from != null) {
			Map<String, Object> all = (Map<String, Object>) Json.parse(
					new String(Files.readAllBytes(from), StandardCharsets.UTF_8));
			for (Map.Entry<String, Object> e : all.entrySet()) {
				if (e.getKey().startsWith("_")) {
					continue; // comments in the seed file
				}
				List<Map<String, Object>> rows = st.table(e.getKey());
				for (Object o : (List<Object>) e.getValue()) {
					Map<String, Object> row = (Map<String, Object>) o;
					rows.add(row);
					Object id = row.get("id");
					if (id != null && id.toString().matches("\\d{1,15}")) {
						st.seq = Math.max(st.seq, Long.parseLong(id.toString()));
					}
				}
			}
		}
		return st;
	}

	/** The seed shipped beside the program: -Dstandin.seed, else stubs/server/data/seed.json found from the working directory up. */
	public static Path defaultSeed() {
		String p = System.getProperty("standin.seed");
		if (p != null) {
			return Paths.get(p);
		}
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path f = d.resolve("stubs/server/data/seed.json");
			if (Files.exists(f)) {
				return f;
			}
		}
		return null;
	}

	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
			m.put(keysAndValues[k].toString(), keysAndValues[k + 1]);
		}
		return m;
	}

	/** A row's value as text, "" when absent. */
	public static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : v.toString();
	}

	// ---------------------------------------------------------------- tables

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> r : table(table)) {
			if (value != null && value.toString().equals(str(r, key))) {
				return r;
			}
		}
		return null;
	}

	public synchronized List<Map<String, Object>> findAll(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table)) {
			if (value != null && value.toString().equals(str(r, key))) {
				out.add(r);
			}
		}
		return out;
	}

	/** Adds the row, giving it a fresh "id" when it has none; returns the row. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		if (!row.containsKey("id")) {
			Map<String, Object> withId = new LinkedHashMap<>();
			withId.put("id", nextId());
			withId.putAll(row);
			row = withId;
		}
		table(table).add(row);
		return row;
	}

	public synchronized boolean remove(String table, Map<String, Object> row) {
		return table(table).remove(row);
	}

	/** Ids are numbers as text, one sequence for all tables. */
	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** Writes dataDir/store.json; nothing without a data directory. */
	public synchronized void save() throws IOException {
		if (dataDir == null) {
			return;
		}
		Files.createDirectories(dataDir);
		Path tmp = dataDir.resolve("store.json.tmp");
		Files.write(tmp, Json.write(tables).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, dataDir.resolve("store.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	// ---------------------------------------------------------------- files

	public synchronized void putFile(String path, byte[] data) throws IOException {
		if (dataDir == null) {
			memFiles.put(path, data);
			return;
		}
		Path f = filePath(path);
		Files.createDirectories(f.getParent());
		Files.write(f, data);
	}

	/** The stored bytes at that path, or null. */
	public synchronized byte[] file(String path) throws IOException {
		if (dataDir == null) {
			return memFiles.get(path);
		}
		Path f = filePath(path);
		return f != null && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	private Path filePath(String path) {
		Path root = dataDir.resolve("files").toAbsolutePath().normalize();
		Path f = root.resolve(path.replaceFirst("^/+", "")).normalize();
		return f.startsWith(root) ? f : null;
	}

	// ---------------------------------------------------------------- accounts and roles

	public synchronized Map<String, Object> account(String loginName) {
		return find("accounts", "loginName", loginName);
	}

	public synchronized Map<String, Object> user(String id) {
		return find("users", "id", id);
	}

	/** The users rows (one per role) of a login name, teacher first. */
	public synchronized List<Map<String, Object>> roles(String loginName) {
		List<Map<String, Object>> out = findAll("users", "loginName", loginName);
		out.sort((a, b) -> str(a, "roleId").compareTo(str(b, "roleId")));
		return out;
	}

	/**
	 * Adds a role (6 teacher, 8 parent) for a login name, creating the account with this password
	 * or setting the password of an existing one; returns the new users row.
	 */
	public synchronized Map<String, Object> addUser(String loginName, String password, String realName, String roleId) {
		Map<String, Object> acc = account(loginName);
		if (acc == null) {
			table("accounts").add(row("loginName", loginName, "password", password));
		} else {
			acc.put("password", password);
		}
		return insert("users", row("loginName", loginName, "roleId", roleId, "realName", realName,
				"gender", "0", "headUrl", "", "schId", "", "subId", "", "subName", "",
				"signature", "", "tel", loginName.contains("@") ? "" : loginName,
				"email", loginName.contains("@") ? loginName : "", "birthday", ""));
	}

	/** The app's roleType for a roleId: "2" teacher, "3" parent. */
	public static String roleType(String roleId) {
		return TEACHER.equals(roleId) ? "2" : PARENT.equals(roleId) ? "3" : "";
	}

	public static String roleName(String roleId) {
		return TEACHER.equals(roleId) ? "教师" : PARENT.equals(roleId) ? "家长" : "学生";
	}

	/** The classes a user is in: a teacher's from classTeachers, a parent's from the children (those in a class). */
	public synchronized List<String> classIds(Map<String, Object> user) {
		List<String> ids = new ArrayList<>();
		if (PARENT.equals(str(user, "roleId"))) {
			for (Map<String, Object> s : children(str(user, "id"))) {
				if (!str(s, "clsId").isEmpty() && !ids.contains(str(s, "clsId"))) {
					ids.add(str(s, "clsId"));
				}
			}
		} else {
			for (Map<String, Object> ct : findAll("classTeachers", "userId", str(user, "id"))) {
				ids.add(str(ct, "clsId"));
			}
		}
		return ids;
	}

	/** The parents of those pupils. */
	public synchronized Set<String> parentsOf(Collection<String> stuIds) {
		Set<String> out = new LinkedHashSet<>();
		for (String s : stuIds) {
			for (Map<String, Object> p : findAll("parents", "studentId", s)) {
				out.add(str(p, "parentId"));
			}
		}
		return out;
	}

	/** The students rows of a parent. */
	public synchronized List<Map<String, Object>> children(String parentId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : findAll("parents", "parentId", parentId)) {
			Map<String, Object> s = find("students", "id", str(p, "studentId"));
			if (s != null) {
				out.add(s);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- verification codes

	/** Issues a new 6-digit code for a login name and purpose ("register", "password"), replacing an older one. */
	public synchronized String issueCode(String loginName, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		for (Map<String, Object> c : new ArrayList<>(findAll("codes", "loginName", loginName))) {
			if (purpose.equals(str(c, "purpose"))) {
				remove("codes", c);
			}
		}
		table("codes").add(row("loginName", loginName, "purpose", purpose, "code", code));
		return code;
	}

	/** The code last issued to a login name (any purpose) and not yet used, or null. */
	public synchronized String issuedCode(String loginName) {
		List<Map<String, Object>> cs = findAll("codes", "loginName", loginName);
		return cs.isEmpty() ? null : str(cs.get(cs.size() - 1), "code");
	}

	/** "0" and the code is used up when it matches; "3" when none was issued; "4" when it differs. */
	public synchronized String useCode(String loginName, String purpose, String code) {
		for (Map<String, Object> c : findAll("codes", "loginName", loginName)) {
			if (purpose.equals(str(c, "purpose"))) {
				if (!str(c, "code").equals(code)) {
					return "4";
				}
				remove("codes", c);
				return "0";
			}
		}
		return "3";
	}
}
