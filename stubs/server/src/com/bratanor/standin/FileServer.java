// Stand-in for the app's servers: the file server at FSIP:FSPT. POST /upload/UploadServlet and
// /UploadExtension (multipart) store files; GET of a stored path serves it back.
package com.bratanor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The upload reply is one JSON object for the first file of the request:
 * {"fileName","size","suffix","src","hashCode","url"}. The file's path is src + hashCode
 * (UserInfosActivity stores that as the head url; download urls are http://FSIP:FSPT + path);
 * "url" holds {"src","hashCode"} as a JSON string, as ChatMsgService.sendFileMsg reads it.
 * A GET of path + "_WxH" (the size suffix the list adapters add) serves the stored file.
 */
final class FileServer {
	private final EduServer server;
	private final HttpServer http;

	FileServer(EduServer server, String host, int port) throws IOException {
		this.server = server;
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if ("POST".equals(ex.getRequestMethod())
					&& (path.endsWith("/upload/UploadServlet") || path.endsWith("/UploadExtension"))) {
				upload(ex);
			} else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
				download(ex, java.net.URLDecoder.decode(path, StandardCharsets.UTF_8));
			} else {
				EduServer.send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EduServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void upload(HttpExchange ex) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		List<Part> parts = type == null ? List.of() : parts(body, type);
		Store store = server.store();
		String reply = null;
		synchronized (store) {
			for (Part p : parts) {
				if (p.fileName == null) {
					continue;
				}
				String hash = hex(MessageDigest.getInstance("SHA-1").digest(p.data)).substring(0, 20);
				String src = "/files/" + LocalDate.now().toString().replace("-", "") + "/";
				String name = p.fileName;
				int dot = name.lastIndexOf('.');
				String suffix = dot < 0 ? "" : name.substring(dot + 1);
				store.putFile(src + hash, p.data);
				Map<String, Object> row = store.find("files", "path", src + hash);
				if (row != null) {
					store.remove("files", row);
				}
				store.table("files").add(Store.row("path", src + hash, "fileName", name,
						"size", String.valueOf(p.data.length), "suffix", suffix));
				if (reply == null) {
					reply = Json.write(Store.row("fileName", name, "size", String.valueOf(p.data.length),
							"suffix", suffix, "src", src, "hashCode", hash,
							"url", Json.write(Store.row("src", src, "hashCode", hash))));
				}
			}
			store.save();
		}
		if (reply == null) {
			System.out.println("[stand-in] upload without a file part");
			EduServer.send(ex, 400, "text/plain; charset=UTF-8", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		System.out.println("[stand-in] upload -> " + reply);
		EduServer.send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange ex, String path) throws IOException {
		Store store = server.store();
		byte[] data;
		Map<String, Object> row;
		synchronized (store) {
			data = store.file(path);
			if (data == null && path.matches(".*_\\d+[Xx]\\d+")) {
				path = path.substring(0, path.lastIndexOf('_'));
				data = store.file(path);
			}
			row = store.find("files", "path", path);
		}
		if (data == null) {
			EduServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = URLConnection.guessContentTypeFromName("f." + Store.str(row, "suffix"));
		EduServer.send(ex, 200, type == null ? "application/octet-stream" : type, data);
	}

	private static final class Part {
		String fileName;
		byte[] data;
	}

	/** The parts of a multipart/form-data body. */
	private static List<Part> parts(byte[] body, String contentType) {
		List<Part> out = new ArrayList<>();
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return out;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					p.fileName = attr(line, "filename");
				}
			}
			p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the delimiter
			out.add(p);
			pos = next;
		}
		return out;
	}

	private static String attr(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
