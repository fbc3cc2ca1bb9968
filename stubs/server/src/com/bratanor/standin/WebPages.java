// Stand-in for the app's servers: the web pages at WSIP:WSPT/WSSP that the app's web views open,
// made from what the Store holds - a news article (at its DETAILURL: its title and text), a score
// sheet (ScoreResultDetailActivity: score!findExamistByID2?examVo.ID=, a scores row; a parent,
// scoreUser.roleType "3", sees only his children's rows) and my school's picture page (at its link:
// its title).
package com.bratanor.standin;

import static com.bratanor.standin.Store.str;

import java.util.List;
import java.util.Map;

final class WebPages {
	private WebPages() {
	}

	/** The page at path (the query's fields in params), null when nothing stored is there. */
	static String page(Store st, String path, Map<String, String> params) {
		if (path.endsWith("/score!findExamistByID2")) {
			return scoreSheet(st, params);
		}
		for (Map<String, Object> n : st.table("schoolNews")) {
			for (Object d : (List<?>) n.get("details")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) d;
				if (str(m, "DETAILURL").endsWith(path)) {
					return html(str(m, "TITLE"), "<p>" + esc(str(m, "CONTENT")) + "</p>");
				}
			}
		}
		for (Map<String, Object> p : st.table("schoolPics")) {
			if (str(p, "link").endsWith(path)) {
				return html(str(p, "title"), "");
			}
		}
		return null;
	}

	private static String scoreSheet(Store st, Map<String, String> params) {
		Map<String, Object> g = st.find("scores", "id", params.get("examVo.ID"));
		if (g == null) {
			return null;
		}
		List<Map<String, Object>> kids = st.children(params.get("scoreUser.id"));
		StringBuilder b = new StringBuilder("<table><tr><th>姓名</th>");
		for (Object s : (List<?>) g.get("subjects")) {
			b.append("<th>").append(esc(str(cast(s), "name"))).append("</th>");
		}
		for (Object p : (List<?>) g.get("pupils")) {
			Map<String, Object> pupil = st.find("students", "id", str(cast(p), "stuId"));
			if ("3".equals(params.get("scoreUser.roleType")) && !kids.contains(pupil)) {
				continue;
			}
			b.append("</tr><tr><td>").append(esc(str(pupil, "realName"))).append("</td>");
			for (Object score : (List<?>) cast(p).get("scores")) {
				b.append("<td>").append(esc(score.toString())).append("</td>");
			}
		}
		return html(str(g, "name"), b.append("</tr></table>").toString());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object row) {
		return (Map<String, Object>) row;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
