// Stand-in for the app's servers: the IM server (XMPP) the app logs in to with the IMIP, IMPT and
// DOMA of the login reply. JDK only, plain sockets: stream, SASL PLAIN, bind and session, presence,
// one-to-one messages (kept for users who are offline), friends (roster and subscriptions), group
// rooms (MUC) and the app's own IQs and extensions.
package com.bratanor.standin;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Users are the Store's users rows: JID id@DOMAIN, password the account's. Tables:
 * roster {userId, friendId, name, subscription ("both", or "remove" once deleted), ver}: one row per
 *   side; the people sharing a class with the user (its teachers, its pupils' parents) are added
 *   when first seen; ver comes from the store's id sequence, so jabber:iq:rosterversion answers the
 *   rows changed after the version the app holds (ContactsProvider: item jid, name = the remark,
 *   subscription, ver).
 * friends {userId, friendId}: a friendship made by request (FriendZoneCodes reads it).
 * friendRequests {from, to}: subscribe presences not yet answered, sent again at each login.
 * groups {id, name, description, subject, classId, schId, modification}: the room id@conference.DOMAIN;
 *   a class's room is made when one of its people first asks (advisor owner, the other teachers admin,
 *   the parents member) and its people are added as they appear; one who joins the class is invited.
 * groupMembers {groupId, userId, affiliation}; groupMessages {groupId, xml, time} (the room's
 *   messages, sent again as history to those who join); groupApplies {groupId, from, students};
 * offline {to, xml, time}: messages for users who were offline, sent after their first presence with
 *   {@code <x xmlns="jabber:x:offline" messagetime="yyyy-MM-dd HH:mm:ss"/>}.
 *
 * The app's IQs: jabber:iq:time (AsyTimeIQParseProvider: utc, tz, display); jabber:iq:rosterversion
 * (ContactsIQ); jabber:iq:rooms (GroupListProvider: item name=room JID, naturalName, description,
 * affliation, subject, modification, classid, schid); {@code <x xmlns="jabber:iq:createroom">}
 * (CreateGroupProvider: naturalName, roomid, version); to a room: muc#members (jid, affiliation),
 * muc#admin (role none: kick, or leave for oneself; affiliation owner, admin or member: the owner changes a
 * member's, notified with muc#affilicationchange, as when the owner leaves and the group passes on), muc#owner (the name form), disco#info (the
 * natural name as the conference identity's name, form fields muc#roominfo_modification, _schoolid,
 * _classid). Notices: a kicked user gets a message with muc#kickuser, the other members a presence
 * with it; an invited user gets the muc#user invite and the members a presence with
 * http://jabber.org/muc#invite; an owner's answer to a join application (muc#user handler) goes to
 * the applicant as a message and to the members as a presence.
 */
final class XmppServer {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";

	private final Store store;
	private final String domain;
	private final String conference;
	/** The bound sessions and the rooms' occupants (session to nick); guarded by the store's lock. */
	private final List<Session> sessions = new ArrayList<>();
	private final Map<String, Map<Session, String>> occupants = new LinkedHashMap<>();
	private ServerSocket server;
	private long streamIds;

	XmppServer(Store store, String domain) {
		this.store = store;
		this.domain = domain;
		this.conference = "conference." + domain;
	}

	void start(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(this::accept, "standin-xmpp");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		List<Session> all;
		synchronized (store) {
			all = new ArrayList<>(sessions);
		}
		for (Session s : all) {
			s.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(new Session(socket), "standin-xmpp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------- XML

	/** One XML element as read from a stream or to be written to one. */
	static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		/** Elements and text. */
		final List<Object> kids = new ArrayList<>();

		El(String name, String... attrs) {
			this.name = name;
			for (int k = 0; k + 1 < attrs.length; k += 2) {
				if (attrs[k + 1] != null) {
					this.attrs.put(attrs[k], attrs[k + 1]);
				}
			}
		}

		String attr(String n) {
			return attrs.get(n);
		}

		El add(Object kid) {
			if (kid != null) {
				kids.add(kid);
			}
			return this;
		}

		/** The first child of that name (and namespace, when not null). */
		El child(String n, String ns) {
			for (Object k : kids) {
				if (k instanceof El && ((El) k).name.equals(n) && (ns == null || ns.equals(((El) k).attr("xmlns")))) {
					return (El) k;
				}
			}
			return null;
		}

		List<El> all(String n) {
			List<El> out = new ArrayList<>();
			for (Object k : kids) {
				if (k instanceof El && ((El) k).name.equals(n)) {
					out.add((El) k);
				}
			}
			return out;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object k : kids) {
				if (k instanceof String) {
					sb.append(k);
				}
			}
			return sb.toString();
		}

		String childText(String n) {
			El c = child(n, null);
			return c == null ? null : c.text();
		}

		/** A copy with the same children (shared) and the given from and to. */
		El copy(String from, String to) {
			El c = new El(name);
			c.attrs.putAll(attrs);
			c.kids.addAll(kids);
			c.set("from", from).set("to", to);
			return c;
		}

		El set(String n, String v) {
			if (v == null) {
				attrs.remove(n);
			} else {
				attrs.put(n, v);
			}
			return this;
		}

		String xml() {
			StringBuilder sb = new StringBuilder();
			xml(sb);
			return sb.toString();
		}

		private void xml(StringBuilder sb) {
			sb.append('<').append(name);
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
			if (kids.isEmpty()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Object k : kids) {
				if (k instanceof El) {
					((El) k).xml(sb);
				} else {
					sb.append(escape(k.toString()));
				}
			}
			sb.append("</").append(name).append('>');
		}
	}

	static El el(String name, String... attrs) {
		return new El(name, attrs);
	}

	/** An element holding only text. */
	static El text(String name, String text) {
		return el(name).add(text == null || text.isEmpty() ? null : text);
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reads an XMPP stream: the stream's open tags, then its child elements (stanzas) one by one. */
	static final class XmlIn {
		private final Reader in;
		private int ahead = -2;

		XmlIn(Reader in) {
			this.in = in;
		}

		private int peek() throws IOException {
			if (ahead == -2) {
				ahead = in.read();
			}
			return ahead;
		}

		private int read() throws IOException {
			int c = peek();
			ahead = -2;
			return c;
		}

		/** The next stanza, or a stream:stream open tag (its children follow), or null at the end. */
		El next() throws IOException {
			while (true) {
				int c = read();
				while (c != -1 && c != '<') {
					c = read();
				}
				if (c == -1) {
					return null;
				}
				c = peek();
				if (c == '?' || c == '!') {
					skipTo('>');
					continue;
				}
				if (c == '/') {
					skipTo('>');
					return null;
				}
				El e = new El(name());
				if (!attrs(e) && !e.name.equals("stream:stream")) {
					body(e);
				}
				return e;
			}
		}

		private void skipTo(char end) throws IOException {
			int c;
			do {
				c = read();
			} while (c != -1 && c != end);
		}

		private String name() throws IOException {
			StringBuilder sb = new StringBuilder();
			int c = peek();
			while (c != -1 && c != '>' && c != '/' && c != '=' && !Character.isWhitespace(c)) {
				sb.append((char) read());
				c = peek();
			}
			return sb.toString();
		}

		private void spaces() throws IOException {
			while (peek() != -1 && Character.isWhitespace(peek())) {
				read();
			}
		}

		/** Reads the attributes and the tag's end; true for an empty element. */
		private boolean attrs(El e) throws IOException {
			while (true) {
				spaces();
				int c = read();
				if (c == -1) {
					throw new EOFException();
				}
				if (c == '/') {
					skipTo('>');
					return true;
				}
				if (c == '>') {
					return false;
				}
				String n = (char) c + name();
				spaces();
				read(); // '='
				spaces();
				int quote = read();
				StringBuilder v = new StringBuilder();
				for (c = read(); c != quote; c = read()) {
					if (c == -1) {
						throw new EOFException();
					}
					v.append((char) c);
				}
				e.attrs.put(n, decode(v.toString()));
			}
		}

		private void body(El e) throws IOException {
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c == -1) {
					throw new EOFException();
				}
				if (c != '<') {
					text.append((char) c);
					continue;
				}
				if (text.length() > 0) {
					e.kids.add(decode(text.toString()));
					text.setLength(0);
				}
				c = peek();
				if (c == '/') {
					skipTo('>');
					return;
				}
				if (c == '!') {
					read();
					if (peek() == '[') {
						// <![CDATA[ ... ]]>
						for (int k = 0; k < 7; k++) {
							read();
						}
						StringBuilder cdata = new StringBuilder();
						while (!(cdata.length() >= 2 && cdata.charAt(cdata.length() - 1) == ']'
								&& cdata.charAt(cdata.length() - 2) == ']' && peek() == '>')) {
							int d = read();
							if (d == -1) {
								throw new EOFException();
							}
							cdata.append((char) d);
						}
						read();
						e.kids.add(cdata.substring(0, cdata.length() - 2));
					} else {
						skipTo('>');
					}
					continue;
				}
				El child = new El(name());
				if (!attrs(child)) {
					body(child);
				}
				e.kids.add(child);
			}
		}

		static String decode(String s) {
			if (s.indexOf('&') < 0) {
				return s;
			}
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				int semi = c == '&' ? s.indexOf(';', k) : -1;
				if (semi < 0) {
					sb.append(c);
					continue;
				}
				String ent = s.substring(k + 1, semi);
				switch (ent) {
				case "lt": sb.append('<'); break;
				case "gt": sb.append('>'); break;
				case "amp": sb.append('&'); break;
				case "quot": sb.append('"'); break;
				case "apos": sb.append('\''); break;
				default:
					if (ent.startsWith("#x")) {
						sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
					} else if (ent.startsWith("#")) {
						sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
					} else {
						sb.append('&').append(ent).append(';');
					}
				}
				k = semi;
			}
			return sb.toString();
		}

		/** One element from its text. */
		static El parse(String xml) throws IOException {
			return new XmlIn(new StringReader(xml)).next();
		}
	}

	// ---------------------------------------------------------------- addresses

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	private static String node(String jid) {
		int at = bare(jid).indexOf('@');
		return at < 0 ? null : jid.substring(0, at);
	}

	private static String host(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1);
	}

	private boolean isRoom(String jid) {
		return node(jid) != null && conference.equalsIgnoreCase(host(jid));
	}

	/** The user id of an address of this domain, else null. */
	private String userOf(String jid) {
		return jid != null && node(jid) != null && domain.equalsIgnoreCase(host(jid)) ? node(jid) : null;
	}

	private String userJid(String userId) {
		return userId + "@" + domain;
	}

	private String roomJid(String roomId) {
		return roomId + "@" + conference;
	}

	private static String now(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	// ---------------------------------------------------------------- delivery

	/** The sessions of a user that sent their first presence. */
	private List<Session> online(String userId) {
		List<Session> out = new ArrayList<>();
		for (Session s : sessions) {
			if (s.available && s.user.equals(userId)) {
				out.add(s);
			}
		}
		return out;
	}

	/** Sends a message to the user's sessions (the one of that resource when online), else keeps it. */
	private void deliver(String userId, String resource, El msg) {
		List<Session> to = online(userId);
		for (Session s : to) {
			if (resource != null && s.resource.equals(resource)) {
				to = List.of(s);
				break;
			}
		}
		for (Session s : to) {
			s.send(msg.copy(msg.attr("from"), s.jid()));
		}
		if (to.isEmpty() && "message".equals(msg.name)) {
			store.insert("offline", row("to", userId, "xml", msg.copy(msg.attr("from"), userJid(userId)).xml(),
					"time", String.valueOf(System.currentTimeMillis())));
		}
	}

	/** A reminder of a module (the app's XmppMsgDeal): a chat message whose body is {msgType, id}, kept while offline. */
	void remind(String userId, int type, String id) {
		synchronized (store) {
			deliver(userId, null, el("message", "type", "chat", "from", domain)
					.add(text("body", Json.write(row("msgType", type, "id", id)))));
		}
	}

	/** A user made one of a class's people (EduServer.joinedClass): the class's room, made or filled, invites him. */
	void joinedClass(String clsId, String userId) {
		synchronized (store) {
			Map<String, Object> room = classRoom(clsId);
			if (room != null) {
				deliver(userId, null, invitation(str(room, "id"), domain, ""));
			}
		}
	}

	/** The muc#user invite that a user gets from a room. */
	private El invitation(String roomId, String inviter, String reason) {
		return el("message", "from", roomJid(roomId)).add(el("x", "xmlns", MUC_USER)
				.add(el("invite", "from", inviter).add(text("reason", reason))));
	}

	/** Sends a presence to the user's online sessions (nothing is kept). */
	private void tell(String userId, El presence) {
		for (Session s : online(userId)) {
			s.send(presence.copy(presence.attr("from"), s.jid()));
		}
	}

	// ---------------------------------------------------------------- friends

	/** Teachers of the class and the parents of its pupils. */
	private List<String> classPeople(String clsId) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> ct : store.findAll("classTeachers", "clsId", clsId)) {
			if (!out.contains(str(ct, "userId"))) {
				out.add(str(ct, "userId"));
			}
		}
		for (Map<String, Object> s : store.findAll("students", "clsId", clsId)) {
			for (Map<String, Object> p : store.findAll("parents", "studentId", str(s, "id"))) {
				if (!out.contains(str(p, "parentId"))) {
					out.add(str(p, "parentId"));
				}
			}
		}
		return out;
	}

	private Map<String, Object> rosterRow(String userId, String friendId) {
		for (Map<String, Object> r : store.findAll("roster", "userId", userId)) {
			if (str(r, "friendId").equals(friendId)) {
				return r;
			}
		}
		return null;
	}

	/** The user's roster rows, after adding the people of his classes not seen before. */
	private List<Map<String, Object>> roster(String userId) {
		Map<String, Object> u = store.user(userId);
		if (u != null) {
			for (String cls : store.classIds(u)) {
				for (String p : classPeople(cls)) {
					if (!p.equals(userId) && store.user(p) != null && rosterRow(userId, p) == null) {
						setRoster(userId, p, "both");
					}
				}
			}
		}
		return store.findAll("roster", "userId", userId);
	}

	private void setRoster(String userId, String friendId, String subscription) {
		Map<String, Object> r = rosterRow(userId, friendId);
		if (r == null) {
			store.insert("roster", row("userId", userId, "friendId", friendId, "name", "",
					"subscription", subscription, "ver", store.nextId()));
		} else {
			r.put("subscription", subscription);
			r.put("ver", store.nextId());
		}
	}

	private boolean areFriends(String a, String b) {
		roster(a);
		Map<String, Object> r = rosterRow(a, b);
		return r != null && "both".equals(str(r, "subscription"));
	}

	private void befriend(String a, String b) {
		setRoster(a, b, "both");
		setRoster(b, a, "both");
		if (friendsRow(a, b) == null) {
			store.insert("friends", row("userId", a, "friendId", b));
		}
	}

	private void unfriend(String a, String b) {
		for (String[] pair : new String[][] { { a, b }, { b, a } }) {
			if (rosterRow(pair[0], pair[1]) != null) {
				setRoster(pair[0], pair[1], "remove");
			}
		}
		Map<String, Object> f;
		while ((f = friendsRow(a, b)) != null) {
			store.remove("friends", f);
		}
	}

	private Map<String, Object> friendsRow(String a, String b) {
		for (Map<String, Object> f : store.table("friends")) {
			if ((str(f, "userId").equals(a) && str(f, "friendId").equals(b))
					|| (str(f, "userId").equals(b) && str(f, "friendId").equals(a))) {
				return f;
			}
		}
		return null;
	}

	private Map<String, Object> request(String from, String to) {
		for (Map<String, Object> r : store.findAll("friendRequests", "from", from)) {
			if (str(r, "to").equals(to)) {
				return r;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- rooms

	private Map<String, Object> room(String roomId) {
		return store.find("groups", "id", roomId);
	}

	private Map<String, Object> member(String roomId, String userId) {
		for (Map<String, Object> m : store.findAll("groupMembers", "groupId", roomId)) {
			if (str(m, "userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private String affiliation(String roomId, String userId) {
		Map<String, Object> m = member(roomId, userId);
		return m == null ? null : str(m, "affiliation");
	}

	private List<Map<String, Object>> members(String roomId) {
		return store.findAll("groupMembers", "groupId", roomId);
	}

	private void addMember(String roomId, String userId, String affiliation) {
		store.insert("groupMembers", row("groupId", roomId, "userId", userId, "affiliation", affiliation));
	}

	private String touch(Map<String, Object> room) {
		String v = store.nextId();
		room.put("modification", v);
		return v;
	}

	/** The room of a class, made on first use, with the class's people as members. */
	private Map<String, Object> classRoom(String clsId) {
		Map<String, Object> cls = store.find("classes", "id", clsId);
		Map<String, Object> room = store.find("groups", "classId", clsId);
		if (cls == null) {
			return room;
		}
		if (room == null) {
			room = store.insert("groups", row("name", str(cls, "name"), "description", "", "subject", "",
					"classId", clsId, "schId", str(cls, "schId"), "modification", store.nextId()));
		}
		String roomId = str(room, "id");
		List<String> teachers = new ArrayList<>();
		for (Map<String, Object> ct : store.findAll("classTeachers", "clsId", clsId)) {
			teachers.add(str(ct, "userId"));
		}
		String owner = teachers.contains(str(cls, "advisorId")) ? str(cls, "advisorId")
				: teachers.isEmpty() ? "" : teachers.get(0);
		for (Map<String, Object> m : members(roomId)) {
			if ("owner".equals(str(m, "affiliation"))) {
				owner = str(m, "userId");
			}
		}
		boolean added = false;
		for (String p : classPeople(clsId)) {
			if (store.user(p) != null && member(roomId, p) == null) {
				addMember(roomId, p, p.equals(owner) ? "owner" : teachers.contains(p) ? "admin" : "member");
				added = true;
			}
		}
		if (added) {
			touch(room);
		}
		return room;
	}

	/** The rooms the user is a member of, his classes' rooms first made or filled. */
	private List<Map<String, Object>> roomsOf(String userId) {
		Map<String, Object> u = store.user(userId);
		if (u != null) {
			for (String cls : store.classIds(u)) {
				classRoom(cls);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : store.findAll("groupMembers", "userId", userId)) {
			Map<String, Object> r = room(str(m, "groupId"));
			if (r != null) {
				out.add(r);
			}
		}
		return out;
	}

	private static String role(String affiliation) {
		return "owner".equals(affiliation) || "admin".equals(affiliation) ? "moderator" : "participant";
	}

	/** An occupant's presence in a room. */
	private El occupant(String roomId, String nick, String affiliation, String type) {
		return el("presence", "from", roomJid(roomId) + "/" + nick, "type", type)
				.add(el("x", "xmlns", MUC_USER).add(el("item", "affiliation", affiliation == null ? "none" : affiliation,
						"role", type == null ? role(affiliation) : "none")));
	}

	/** A notice from the room to its members' online sessions (but one user's). */
	private void notice(String roomId, El ext, String except) {
		El p = el("presence", "from", roomJid(roomId)).add(ext)
				.add(el("x", "xmlns", MUC_USER).add(el("item", "affiliation", "none", "role", "none")));
		for (Map<String, Object> m : members(roomId)) {
			if (!str(m, "userId").equals(except)) {
				tell(str(m, "userId"), p);
			}
		}
	}

	private String nickOf(Session s, String roomId) {
		Map<Session, String> occ = occupants.get(roomId);
		return occ == null ? null : occ.get(s);
	}

	/** Takes the session out of the room, telling the others. */
	private void leave(Session s, String roomId) {
		Map<Session, String> occ = occupants.get(roomId);
		String nick = occ == null ? null : occ.remove(s);
		if (nick == null) {
			return;
		}
		El gone = occupant(roomId, nick, affiliation(roomId, s.user), "unavailable");
		for (Session o : occ.keySet()) {
			o.send(gone.copy(gone.attr("from"), o.jid()));
		}
	}

	/** Takes a user's sessions out of a room (kicked or left). */
	private void leaveAll(String roomId, String userId) {
		Map<Session, String> occ = occupants.get(roomId);
		if (occ != null) {
			for (Session s : new ArrayList<>(occ.keySet())) {
				if (s.user.equals(userId)) {
					leave(s, roomId);
				}
			}
		}
	}

	// ---------------------------------------------------------------- a connection

	private final class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		String user;
		String resource;
		boolean authenticated;
		boolean bound;
		boolean available;

		Session(Socket socket) {
			this.socket = socket;
		}

		String jid() {
			return userJid(user) + "/" + resource;
		}

		@Override
		public void run() {
			try {
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				XmlIn in = new XmlIn(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				El e;
				while ((e = in.next()) != null) {
					synchronized (store) {
						handle(e);
						store.save();
					}
				}
			} catch (IOException ignored) {
				// the client went away
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				synchronized (store) {
					gone();
				}
				close();
			}
		}

		void send(String xml) {
			try {
				synchronized (this) {
					out.write(xml);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void send(El e) {
			send(e.xml());
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		private void gone() {
			if (!sessions.remove(this)) {
				return;
			}
			for (String roomId : new ArrayList<>(occupants.keySet())) {
				leave(this, roomId);
			}
		}

		private void handle(El e) {
			if (e.name.equals("stream:stream")) {
				open();
			} else if (!authenticated) {
				if (e.name.equals("auth") && SASL.equals(e.attr("xmlns"))) {
					auth(e);
				} else {
					send("<stream:error><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
					close();
				}
			} else if (e.name.equals("iq")) {
				iq(e);
			} else if (!bound) {
				return;
			} else if (e.name.equals("presence")) {
				presence(e);
			} else if (e.name.equals("message")) {
				message(e);
			}
		}

		private void open() {
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\"")
					.append(" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"").append(++streamIds)
					.append("\" from=\"").append(domain).append("\" version=\"1.0\"><stream:features>");
			if (!authenticated) {
				sb.append("<mechanisms xmlns=\"").append(SASL).append("\"><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				sb.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>")
						.append("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
			}
			send(sb.append("</stream:features>").toString());
		}

		/** SASL PLAIN: authzid NUL authcid NUL password, the authcid a user id. */
		private void auth(El e) {
			if ("PLAIN".equals(e.attr("mechanism"))) {
				String[] parts;
				try {
					parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
				} catch (IllegalArgumentException bad) {
					parts = new String[0];
				}
				if (parts.length == 3) {
					Map<String, Object> u = store.user(parts[1]);
					Map<String, Object> acc = u == null ? null : store.account(str(u, "loginName"));
					if (acc != null && str(acc, "password").equals(parts[2])) {
						user = parts[1];
						authenticated = true;
						send(el("success", "xmlns", SASL));
						return;
					}
				}
				send(el("failure", "xmlns", SASL).add(el("not-authorized")));
			} else {
				send(el("failure", "xmlns", SASL).add(el("invalid-mechanism")));
			}
		}

		// ------------------------------------------------------------ IQ

		private void result(El iq, El child) {
			send(el("iq", "type", "result", "id", iq.attr("id"), "from", iq.attr("to"), "to", bound ? jid() : null)
					.add(child));
		}

		private void error(El iq, String type, String condition) {
			send(el("iq", "type", "error", "id", iq.attr("id"), "from", iq.attr("to"), "to", bound ? jid() : null)
					.add(el("error", "type", type).add(el(condition, "xmlns", STANZAS))));
		}

		private void iq(El iq) {
			String type = iq.attr("type");
			String to = iq.attr("to");
			El q = null;
			for (Object k : iq.kids) {
				if (k instanceof El) {
					q = (El) k;
					break;
				}
			}
			String ns = q == null ? "" : String.valueOf(q.attr("xmlns"));
			if (!bound) {
				if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && "set".equals(type)) {
					bind(iq, q);
				} else {
					error(iq, "auth", "not-authorized");
				}
				return;
			}
			if (!"get".equals(type) && !"set".equals(type)) {
				// a reply to a user's own request
				if (to != null && userOf(to) != null && resource(to) != null) {
					deliverIq(iq, to);
				}
				return;
			}
			if (to != null && isRoom(to)) {
				roomIq(iq, q, ns, node(to));
				return;
			}
			String toUser = to == null ? null : userOf(to);
			if (toUser != null && resource(to) != null && !toUser.equals(user)) {
				deliverIq(iq, to);
				return;
			}
			switch (ns) {
			case "urn:ietf:params:xml:ns:xmpp-session":
				result(iq, null);
				break;
			case "jabber:iq:time":
				time(iq);
				break;
			case "jabber:iq:rosterversion":
				rosterVersion(iq, q);
				break;
			case "jabber:iq:roster":
				rosterIq(iq, q);
				break;
			case "jabber:iq:rooms":
				rooms(iq);
				break;
			case "jabber:iq:createroom":
				createRoom(iq, q);
				break;
			default:
				error(iq, "cancel", "service-unavailable");
			}
		}

		private void deliverIq(El iq, String to) {
			for (Session s : sessions) {
				if (s.jid().equals(to)) {
					s.send(iq.copy(jid(), to));
					return;
				}
			}
			if ("get".equals(iq.attr("type")) || "set".equals(iq.attr("type"))) {
				error(iq, "cancel", "service-unavailable");
			}
		}

		private void bind(El iq, El q) {
			String res = q.childText("resource");
			resource = res == null || res.trim().isEmpty() ? "standin" + (++streamIds) : res.trim();
			// the same account on the same resource elsewhere is closed (it was logged in from another device)
			for (Session old : new ArrayList<>(sessions)) {
				if (old.user.equals(user) && old.resource.equals(resource)) {
					old.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
					old.gone();
					old.close();
				}
			}
			bound = true;
			sessions.add(this);
			result(iq, el("bind", "xmlns", "urn:ietf:params:xml:ns:xmpp-bind").add(text("jid", jid())));
		}

		private void time(El iq) {
			Date d = new Date();
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			result(iq, el("query", "xmlns", "jabber:iq:time").add(text("utc", utc.format(d)))
					.add(text("tz", TimeZone.getDefault().getID())).add(text("display", now(d.getTime()))));
		}

		private void rosterVersion(El iq, El q) {
			long since;
			try {
				since = Long.parseLong(String.valueOf(q.childText("version")).trim());
			} catch (NumberFormatException e) {
				since = 0;
			}
			El query = el("query", "xmlns", "jabber:iq:rosterversion");
			for (Map<String, Object> r : roster(user)) {
				if (Long.parseLong(str(r, "ver")) > since) {
					query.add(el("item", "jid", userJid(str(r, "friendId")), "name", str(r, "name").isEmpty() ? null : str(r, "name"),
							"subscription", str(r, "subscription"), "ver", str(r, "ver")));
				}
			}
			result(iq, query);
		}

		/** jabber:iq:roster: get the friends; set an item's name (the remark) or remove it. */
		private void rosterIq(El iq, El q) {
			if ("get".equals(iq.attr("type"))) {
				El query = el("query", "xmlns", "jabber:iq:roster");
				for (Map<String, Object> r : roster(user)) {
					if ("both".equals(str(r, "subscription"))) {
						query.add(el("item", "jid", userJid(str(r, "friendId")),
								"name", str(r, "name").isEmpty() ? null : str(r, "name"), "subscription", "both"));
					}
				}
				result(iq, query);
				return;
			}
			for (El item : q.all("item")) {
				String friend = userOf(String.valueOf(item.attr("jid")));
				if (friend == null || !areFriends(user, friend)) {
					error(iq, "cancel", "item-not-found");
					return;
				}
				if ("remove".equals(item.attr("subscription"))) {
					unfriend(user, friend);
					tell(friend, el("presence", "from", userJid(user), "type", "unsubscribed"));
				} else {
					Map<String, Object> r = rosterRow(user, friend);
					r.put("name", item.attr("name") == null ? "" : item.attr("name"));
					r.put("ver", store.nextId());
				}
			}
			result(iq, null);
		}

		private void rooms(El iq) {
			El query = el("query", "xmlns", "jabber:iq:rooms");
			for (Map<String, Object> r : roomsOf(user)) {
				query.add(el("item").add(text("name", roomJid(str(r, "id")))).add(text("naturalName", str(r, "name")))
						.add(text("description", str(r, "description")))
						.add(text("affliation", affiliation(str(r, "id"), user))).add(text("subject", str(r, "subject")))
						.add(text("modification", str(r, "modification")))
						.add(str(r, "classId").isEmpty() ? null : text("classid", str(r, "classId")))
						.add(str(r, "schId").isEmpty() ? null : text("schid", str(r, "schId"))));
			}
			result(iq, query);
		}

		private void createRoom(El iq, El x) {
			String name = x.childText("naturalName");
			if (!"set".equals(iq.attr("type")) || name == null || name.trim().isEmpty()) {
				error(iq, "modify", "bad-request");
				return;
			}
			Map<String, Object> room = store.insert("groups", row("name", name.trim(), "description", "", "subject", "",
					"classId", "", "schId", "", "modification", store.nextId()));
			addMember(str(room, "id"), user, "owner");
			result(iq, el("x", "xmlns", "jabber:iq:createroom").add(text("naturalName", str(room, "name")))
					.add(text("roomid", roomJid(str(room, "id")))).add(text("version", str(room, "modification"))));
		}

		/** The IQs to a room: members, kick (admin), the name form (owner) and the room's info. */
		private void roomIq(El iq, El q, String ns, String roomId) {
			Map<String, Object> room = room(roomId);
			if (room == null) {
				error(iq, "cancel", "item-not-found");
				return;
			}
			if (!str(room, "classId").isEmpty()) {
				classRoom(str(room, "classId"));
			}
			String mine = affiliation(roomId, user);
			boolean get = "get".equals(iq.attr("type"));
			if (mine == null) {
				error(iq, "auth", "forbidden");
				return;
			}
			switch (ns) {
			case "http://jabber.org/protocol/disco#info":
				El form = el("x", "xmlns", "jabber:x:data", "type", "result")
						.add(field("FORM_TYPE", "hidden", "http://jabber.org/protocol/muc#roominfo"))
						.add(field("muc#roominfo_description", null, str(room, "description")))
						.add(field("muc#roominfo_subject", null, str(room, "subject")))
						.add(field("muc#roominfo_occupants", null, String.valueOf(occupants.getOrDefault(roomId, Map.of()).size())))
						.add(field("muc#roominfo_modification", null, str(room, "modification")))
						.add(field("muc#roominfo_schoolid", null, str(room, "schId")))
						.add(field("muc#roominfo_classid", null, str(room, "classId")));
				result(iq, el("query", "xmlns", ns).add(el("identity", "category", "conference", "name", str(room, "name"), "type", "text"))
						.add(el("feature", "var", "http://jabber.org/protocol/muc")).add(el("feature", "var", "muc_membersonly"))
						.add(el("feature", "var", "muc_persistent")).add(form));
				break;
			case "http://jabber.org/protocol/muc#members":
				El query = el("query", "xmlns", ns);
				for (Map<String, Object> m : members(roomId)) {
					query.add(el("item", "jid", userJid(str(m, "userId")), "affiliation", str(m, "affiliation")));
				}
				result(iq, query);
				break;
			case "http://jabber.org/protocol/muc#owner":
				if (!"owner".equals(mine)) {
					error(iq, "auth", "forbidden");
				} else if (get) {
					result(iq, el("query", "xmlns", ns).add(el("x", "xmlns", "jabber:x:data", "type", "form")
							.add(field("FORM_TYPE", "hidden", "http://jabber.org/protocol/muc#roomconfig"))
							.add(field("muc#roomconfig_roomname", "text-single", str(room, "name")))
							.add(field("muc#roomconfig_roomdesc", "text-single", str(room, "description")))));
				} else {
					configure(iq, q, room);
				}
				break;
			case "http://jabber.org/protocol/muc#admin":
				if (get) {
					error(iq, "cancel", "feature-not-implemented");
				} else {
					kick(iq, q, room, mine);
				}
				break;
			default:
				error(iq, "cancel", "service-unavailable");
			}
		}

		private El field(String var, String type, String value) {
			return el("field", "var", var, "type", type).add(value == null || value.isEmpty() ? null : text("value", value));
		}

		private void configure(El iq, El q, Map<String, Object> room) {
			El x = q.child("x", "jabber:x:data");
			if (x == null) {
				error(iq, "modify", "bad-request");
				return;
			}
			for (El f : x.all("field")) {
				String v = f.childText("value");
				if ("muc#roomconfig_roomname".equals(f.attr("var"))) {
					if (v == null || v.trim().isEmpty()) {
						error(iq, "modify", "not-acceptable");
						return;
					}
					room.put("name", v.trim());
				} else if ("muc#roomconfig_roomdesc".equals(f.attr("var"))) {
					room.put("description", v == null ? "" : v);
				}
			}
			touch(room);
			result(iq, null);
		}

		/** role="none" (or affiliation="none") on a member: the owner or an admin removes him; anyone leaves. */
		private void kick(El iq, El q, Map<String, Object> room, String mine) {
			String roomId = str(room, "id");
			El item = q.child("item", null);
			String target = item == null ? null : userOf(String.valueOf(item.attr("jid")));
			if (target == null && item != null && item.attr("nick") != null) {
				target = item.attr("nick");
			}
			String newAffiliation = item == null ? null : item.attr("affiliation");
			if (target != null && ("owner".equals(newAffiliation) || "admin".equals(newAffiliation)
					|| "member".equals(newAffiliation))) {
				affiliate(iq, room, mine, target, newAffiliation);
				return;
			}
			if (target == null || !("none".equals(item.attr("role")) || "none".equals(newAffiliation))) {
				error(iq, "modify", "bad-request");
				return;
			}
			Map<String, Object> m = member(roomId, target);
			String theirs = m == null ? null : str(m, "affiliation");
			boolean self = target.equals(user);
			if (m == null) {
				error(iq, "cancel", "item-not-found");
				return;
			}
			if (!self && !("owner".equals(mine) || ("admin".equals(mine) && "member".equals(theirs)))) {
				error(iq, "auth", "not-allowed");
				return;
			}
			store.remove("groupMembers", m);
			String version = touch(room);
			leaveAll(roomId, target);
			result(iq, null);
			El kick = el("x", "xmlns", "http://jabber.org/protocol/muc#kickuser")
					.add(el("item", "actor", userJid(user), "kick", userJid(target), "modification", version)
							.add(text("reason", item.childText("reason"))));
			deliver(target, null, el("message", "from", roomJid(roomId)).add(kick));
			notice(roomId, kick, target);
			if ("owner".equals(theirs) && !members(roomId).isEmpty()) {
				// the owner left: the first admin (else the first member) owns the group now
				Map<String, Object> heir = members(roomId).get(0);
				for (Map<String, Object> o : members(roomId)) {
					if ("admin".equals(str(o, "affiliation"))) {
						heir = o;
						break;
					}
				}
				heir.put("affiliation", "owner");
				notice(roomId, affiliationChange(str(heir, "userId"), "owner", touch(room)), null);
			}
		}

		/** The owner makes a member owner (he becomes admin), admin or member; the members are told. */
		private void affiliate(El iq, Map<String, Object> room, String mine, String target, String affiliation) {
			String roomId = str(room, "id");
			Map<String, Object> m = member(roomId, target);
			if (m == null) {
				error(iq, "cancel", "item-not-found");
				return;
			}
			if (!"owner".equals(mine) || target.equals(user)) {
				error(iq, "auth", "not-allowed");
				return;
			}
			m.put("affiliation", affiliation);
			String version = touch(room);
			result(iq, null);
			notice(roomId, affiliationChange(target, affiliation, version), null);
			if ("owner".equals(affiliation)) {
				member(roomId, user).put("affiliation", "admin");
				notice(roomId, affiliationChange(user, "admin", touch(room)), null);
			}
		}

		/** The notice of a member's new affiliation (AffilicationChangeProvider's spelling). */
		private El affiliationChange(String userId, String affiliation, String version) {
			return el("x", "xmlns", "http://jabber.org/protocol/muc#affilicationchange")
					.add(el("item", "jid", userJid(userId), "affilication", affiliation, "modification", version));
		}

		// ------------------------------------------------------------ presence

		private void presence(El p) {
			String to = p.attr("to");
			String type = p.attr("type");
			if (to == null || to.isEmpty()) {
				if (type == null && !available) {
					available = true;
					firstPresence();
				} else if ("unavailable".equals(type)) {
					available = false;
					for (String roomId : new ArrayList<>(occupants.keySet())) {
						leave(this, roomId);
					}
				}
				return;
			}
			if (isRoom(to)) {
				String nick = resource(to);
				if ("unavailable".equals(type)) {
					leave(this, node(to));
				} else if (type == null && nick != null && !nick.isEmpty()) {
					join(p, node(to), nick);
				}
				return;
			}
			String friend = userOf(to);
			if (friend == null || type == null || friend.equals(user)) {
				return;
			}
			if (store.user(friend) == null) {
				send(el("presence", "from", userJid(friend), "type", "error")
						.add(el("error", "type", "cancel").add(el("item-not-found", "xmlns", STANZAS))));
				return;
			}
			El out = el("presence", "from", userJid(user), "type", type);
			switch (type) {
			case "subscribe":
				if (areFriends(user, friend)) {
					// already friends: the server answers for the friend
					send(el("presence", "from", userJid(friend), "to", jid(), "type", "subscribed"));
				} else {
					if (request(user, friend) == null) {
						store.insert("friendRequests", row("from", user, "to", friend));
					}
					tell(friend, out);
				}
				break;
			case "subscribed":
				Map<String, Object> asked = request(friend, user);
				if (asked != null) {
					store.remove("friendRequests", asked);
					befriend(user, friend);
					tell(friend, out);
				}
				break;
			case "unsubscribe":
			case "unsubscribed":
				for (Map<String, Object> r : java.util.Arrays.asList(request(friend, user), request(user, friend))) {
					if (r != null) {
						store.remove("friendRequests", r);
					}
				}
				if (areFriends(user, friend)) {
					unfriend(user, friend);
				}
				tell(friend, out);
				break;
			default:
				break;
			}
		}

		/** After the first presence: the kept messages and the friend requests not yet answered. */
		private void firstPresence() {
			for (Map<String, Object> o : new ArrayList<>(store.findAll("offline", "to", user))) {
				try {
					El m = XmlIn.parse(str(o, "xml"));
					m.add(el("x", "xmlns", "jabber:x:offline", "messagetime", now(Long.parseLong(str(o, "time")))));
					send(m.copy(m.attr("from"), jid()));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				store.remove("offline", o);
			}
			for (Map<String, Object> r : store.findAll("friendRequests", "to", user)) {
				send(el("presence", "from", userJid(str(r, "from")), "to", jid(), "type", "subscribe"));
			}
		}

		/** Entering a room (members only): the occupants, this one's own presence, then the history asked for. */
		private void join(El p, String roomId, String nick) {
			String from = roomJid(roomId) + "/" + nick;
			Map<String, Object> room = room(roomId);
			if (room != null && !str(room, "classId").isEmpty()) {
				classRoom(str(room, "classId"));
			}
			String aff = room == null ? null : affiliation(roomId, user);
			if (aff == null) {
				send(el("presence", "from", from, "to", jid(), "type", "error").add(room == null
						? el("error", "type", "cancel").add(el("item-not-found", "xmlns", STANZAS))
						: el("error", "code", "407", "type", "auth").add(el("registration-required", "xmlns", STANZAS))));
				return;
			}
			Map<Session, String> occ = occupants.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
			boolean again = occ.containsKey(this);
			if (!again) {
				for (Map.Entry<Session, String> o : occ.entrySet()) {
					send(occupant(roomId, o.getValue(), affiliation(roomId, o.getKey().user), null).set("to", jid()));
				}
				El in = occupant(roomId, nick, aff, null);
				for (Session o : occ.keySet()) {
					o.send(in.copy(in.attr("from"), o.jid()));
				}
				occ.put(this, nick);
			}
			El self = occupant(roomId, nick, aff, null).set("to", jid());
			((El) self.kids.get(0)).add(el("status", "code", "110"));
			send(self);
			El x = p.child("x", "http://jabber.org/protocol/muc");
			El history = x == null ? null : x.child("history", null);
			if (!again && history != null) {
				history(roomId, history);
			}
		}

		private void history(String roomId, El history) {
			List<Map<String, Object>> kept = store.findAll("groupMessages", "groupId", roomId);
			long since = 0;
			if (history.attr("seconds") != null) {
				since = System.currentTimeMillis() - Long.parseLong(history.attr("seconds")) * 1000;
			}
			int first = 0;
			if (history.attr("maxstanzas") != null) {
				first = Math.max(0, kept.size() - Integer.parseInt(history.attr("maxstanzas")));
			}
			for (Map<String, Object> g : kept.subList(first, kept.size())) {
				if (Long.parseLong(str(g, "time")) >= since) {
					try {
						El m = XmlIn.parse(str(g, "xml"));
						send(m.copy(m.attr("from"), jid()));
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		// ------------------------------------------------------------ messages

		private void message(El m) {
			String to = m.attr("to");
			if (to == null) {
				return;
			}
			if (isRoom(to)) {
				roomMessage(m, node(to));
				return;
			}
			String friend = userOf(to);
			if (friend == null || store.user(friend) == null) {
				bounce(m, "item-not-found");
				return;
			}
			deliver(friend, resource(to), m.copy(jid(), null));
		}

		private void bounce(El m, String condition) {
			send(el("message", "type", "error", "id", m.attr("id"), "from", m.attr("to"), "to", jid())
					.add(el("error", "type", "cancel").add(el(condition, "xmlns", STANZAS))));
		}

		private void roomMessage(El m, String roomId) {
			Map<String, Object> room = room(roomId);
			String mine = room == null ? null : affiliation(roomId, user);
			El x = m.child("x", MUC_USER);
			if (room != null && mine == null && x != null && x.child("apply", null) != null) {
				// one who is not a member yet applies to join
				apply(room, x.child("apply", null));
				return;
			}
			if (mine == null) {
				bounce(m, room == null ? "item-not-found" : "forbidden");
				return;
			}
			if ("groupchat".equals(m.attr("type"))) {
				String nick = nickOf(this, roomId);
				if (nick == null) {
					bounce(m, "not-acceptable");
					return;
				}
				El out = m.copy(roomJid(roomId) + "/" + nick, null);
				store.insert("groupMessages", row("groupId", roomId, "xml", out.xml(),
						"time", String.valueOf(System.currentTimeMillis())));
				for (Session o : occupants.get(roomId).keySet()) {
					o.send(out.copy(out.attr("from"), o.jid()));
				}
				return;
			}
			if (x == null) {
				return;
			}
			for (El invite : x.all("invite")) {
				invite(room, invite);
			}
			El handler = x.child("handler", null);
			if (handler != null) {
				answer(room, mine, handler);
			}
			El apply = x.child("apply", null);
			if (apply != null) {
				apply(room, apply);
			}
		}

		/** A member invites a user: he becomes a member, is told, and so are the members. */
		private void invite(Map<String, Object> room, El invite) {
			String roomId = str(room, "id");
			String invited = userOf(String.valueOf(invite.attr("to")));
			if (invited == null || store.user(invited) == null || member(roomId, invited) != null) {
				return;
			}
			addMember(roomId, invited, "member");
			String version = touch(room);
			deliver(invited, null, invitation(roomId, userJid(user), invite.childText("reason")));
			notice(roomId, el("x", "xmlns", "http://jabber.org/muc#invite").add(el("invite", "from", userJid(user),
					"to", userJid(invited), "modification", version, "nickname", str(store.user(invited), "realName"),
					"affiliation", "member")), invited);
		}

		/** An application to join a room (a class): kept and sent to the room's owner and admins. */
		private void apply(Map<String, Object> room, El apply) {
			String roomId = str(room, "id");
			List<String> students = new ArrayList<>();
			El extende = apply.child("extende", null);
			if (extende != null) {
				for (El item : extende.all("item")) {
					students.add(item.text());
				}
			}
			store.insert("groupApplies", row("groupId", roomId, "from", user, "students", students));
			El notice = el("message", "from", roomJid(roomId)).add(el("x", "xmlns", MUC_USER)
					.add(el("apply", "from", userJid(user)).add(text("reason", apply.childText("reason")))
							.add(extende == null ? el("extende") : extende)));
			for (Map<String, Object> m : members(roomId)) {
				if ("owner".equals(str(m, "affiliation")) || "admin".equals(str(m, "affiliation"))) {
					deliver(str(m, "userId"), null, notice);
				}
			}
		}

		/**
		 * The owner's (or an admin's) answer to an application: when agreed the applicant becomes a
		 * member and, for a class's room, the pupils listed join the class; he is told either way.
		 */
		@SuppressWarnings("unchecked")
		private void answer(Map<String, Object> room, String mine, El handler) {
			String roomId = str(room, "id");
			String applicant = userOf(String.valueOf(handler.attr("to")));
			if (applicant == null || !("owner".equals(mine) || "admin".equals(mine))) {
				return;
			}
			for (Map<String, Object> a : new ArrayList<>(store.findAll("groupApplies", "groupId", roomId))) {
				if (str(a, "from").equals(applicant)) {
					store.remove("groupApplies", a);
				}
			}
			boolean agreed = "true".equals(handler.attr("result"));
			String version = str(room, "modification");
			if (agreed) {
				El extende = handler.child("extende", null);
				if (extende != null && !str(room, "classId").isEmpty()) {
					Map<String, Object> cls = store.find("classes", "id", str(room, "classId"));
					for (El item : extende.all("item")) {
						Map<String, Object> s = store.find("students", "id", item.text());
						if (s != null && cls != null) {
							s.put("clsId", str(cls, "id"));
							s.put("schId", str(cls, "schId"));
						}
					}
				}
				if (member(roomId, applicant) == null) {
					addMember(roomId, applicant, "member");
				}
				version = touch(room);
			}
			El answer = el("x", "xmlns", MUC_USER).add(el("handler", "from", userJid(user), "to", userJid(applicant),
					"result", String.valueOf(agreed), "modification", version).add(handler.child("extende", null)));
			deliver(applicant, null, el("message", "from", roomJid(roomId)).add(answer));
			if (agreed) {
				El p = el("presence", "from", roomJid(roomId)).add(el("x", "xmlns", MUC_USER)
						.add(el("item", "affiliation", "none", "role", "none")).add((El) answer.kids.get(0)));
				for (Map<String, Object> m : members(roomId)) {
					if (!str(m, "userId").equals(applicant)) {
						tell(str(m, "userId"), p);
					}
				}
			}
		}
	}
}
