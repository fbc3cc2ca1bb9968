// Stand-in for the app's servers: the registry from request code ("EDU1001") to its handler.
package com.bratanor.standin;

import java.util.HashMap;
import java.util.Map;

public final class Codes {
	/** Answers one request; the returned text is the reply body. */
	public interface Handler {
		String handle(Req req) throws Exception;
	}

	/** One area of the app (start, contacts, homework, ...) registering the codes it answers. */
	public interface Area {
		void register(Codes codes);
	}

	private final Map<String, Handler> handlers = new HashMap<>();

	public void put(String code, Handler handler) {
		if (handlers.put(code, handler) != null) {
			throw new IllegalStateException("code registered twice: " + code);
		}
	}

	public Handler get(String code) {
		return handlers.get(code);
	}
}
