// Stand-in for the app's servers: the program itself. It serves the app's HTTP codes
// (POST /eduApp/EDUxxxx), the web pages (WebPages, /eduWeb/...), the file server (uploads and
// downloads) and the IM server (XmppServer), all on 127.0.0.1, keeping its data in a Store.
package com.bratanor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * start(httpPort, filePort, xmppPort) / stop(). A test starts it in-process:
 * <pre>
 * EduServer server = new EduServer();           // seed data, kept in memory
 * server.start(8080, 8090, 5222);
 * server.store().addUser("13900000009", "secret9", "Name", Store.TEACHER);
 * String code = server.store().issuedCode("13900000009");
 * server.stop();
 * </pre>
 * Run from the command line: java com.bratanor.standin.EduServer [--data DIR] [--seed FILE]
 * [--http 8080] [--file 8090] [--xmpp 5222]
 */
public final class EduServer {
	public static final String HOST = "127.0.0.1";
	/** The XMPP domain given to the app as DOMA. */
	public static final String DOMAIN = "edu-host.example";

	/** The areas whose codes the stand-in answers; each area registers its own codes. */
	private static Codes.Area[] areas() {
		return new Codes.Area[] {
				new StartCodes(),
				new ClassWorkCodes(),
				new AddClassCodes(),
				new FriendZoneCodes(),
				new SettingCodes(),
				new SchoolCodes(),
				new MessagingCodes(),
		};
	}

	private final Store store;
	private final Codes codes = new Codes();
	private HttpServer app;
	private FileServer files;
	private XmppServer xmpp;

	/** Seed data from {@link Store#defaultSeed()}, kept in memory only. */
	public EduServer() throws IOException {
		this(null, Store.defaultSeed());
	}

	/** Data kept in dataDir (loaded from dataDir/store.json when present, else from seed). */
	public EduServer(Path dataDir, Path seed) throws IOException {
		store = Store.load(dataDir, seed);
		for (Codes.Area a : areas()) {
			a.register(codes);
		}
	}

	public Store store() {
		return store;
	}

	/** Port 0 picks a free port; the ports given to the app are the bound ones. */
	public synchronized void start(int httpPort, int filePort, int xmppPort) throws IOException {
		app = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		app.createContext("/", this::serveApp);
		app.start();
		files = new FileServer(this, HOST, filePort);
		xmpp = new XmppServer(store, DOMAIN);
		xmpp.start(HOST, xmppPort);
	}

	public synchronized void stop() {
		if (app != null) {
			app.stop(0);
			app = null;
		}
		if (files != null) {
			files.stop();
			files = null;
		}
		if (xmpp != null) {
			xmpp.stop();
			xmpp = null;
		}
	}

	public int httpPort() {
		return app.getAddress().getPort();
	}

	public int filePort() {
		return files.port();
	}

	public int xmppPort() {
		return xmpp.port();
	}

	/** Tells each user of an item of that type stored for him (an IM reminder, XmppServer.remind). */
	void remind(Iterable<String> userIds, int type, String id) {
		for (String u : userIds) {
			xmpp.remind(u, type, id);
		}
	}

	/** A user made one of a class's people: its room invites him (XmppServer.joinedClass). */
	void joinedClass(String clsId, String userId) {
		xmpp.joinedClass(clsId, userId);
	}

	private void serveApp(HttpExchange ex) throws IOException {
		try {
			// The app posts to http://host:8080//eduApp/EDUxxxx; the double slash makes
			// getPath() drop "eduApp", so the raw text of the request line is read instead.
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			String path = q < 0 ? raw : raw.substring(0, q);
			String code = path.substring(path.lastIndexOf('/') + 1);
			Codes.Handler h = path.contains("eduApp/") ? codes.get(code) : null;
			Map<String, String> params = new LinkedHashMap<>();
			if (q >= 0) {
				form(raw.substring(q + 1), params);
			}
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			String page;
			synchronized (store) {
				page = h == null && path.contains("/eduWeb/") ? WebPages.page(store, path, params) : null;
			}
			if (page != null) {
				send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (h == null) {
				System.out.println("[stand-in] no handler for " + ex.getRequestMethod() + " " + raw);
				send(ex, 404, "text/plain; charset=UTF-8", ("no such code: " + code).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(code, params, header(ex, "USERID"), header(ex, "USERROLE"),
					header(ex, "ROLETYPE"), header(ex, "VERSION"), store, this);
			String reply;
			synchronized (store) {
				reply = h.handle(req);
				store.save();
			}
			System.out.println("[stand-in] " + code + " " + shown(params) + " -> " + reply);
			send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	private static void form(String body, Map<String, String> into) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The fields for the console, passwords hidden. */
	private static String shown(Map<String, String> params) {
		Map<String, String> m = new LinkedHashMap<>(params);
		for (String k : new String[] { "PWD", "NPWD" }) {
			if (m.containsKey(k)) {
				m.put(k, "***");
			}
		}
		return m.toString();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path data = null;
		Path seed = Store.defaultSeed();
		int http = 8080, file = 8090, xmpp = 5222;
		for (int k = 0; k + 1 < args.length; k += 2) {
			switch (args[k]) {
			case "--data": data = Paths.get(args[k + 1]); break;
			case "--seed": seed = Paths.get(args[k + 1]); break;
			case "--http": http = Integer.parseInt(args[k + 1]); break;
			case "--file": file = Integer.parseInt(args[k + 1]); break;
			case "--xmpp": xmpp = Integer.parseInt(args[k + 1]); break;
			default: throw new IllegalArgumentException("unknown option " + args[k]);
			}
		}
		EduServer server = new EduServer(data, seed);
		server.start(http, file, xmpp);
		System.out.println("[stand-in] app server  http://" + HOST + ":" + server.httpPort() + "/eduApp/EDUxxxx");
		System.out.println("[stand-in] file server http://" + HOST + ":" + server.filePort() + "/upload/UploadServlet");
		System.out.println("[stand-in] xmpp port   " + server.xmppPort() + " (domain " + DOMAIN + "), given to the app in login replies");
		System.out.println("[stand-in] data " + (data == null ? "in memory" : data.toAbsolutePath())
				+ ", seed " + seed);
	}
}
