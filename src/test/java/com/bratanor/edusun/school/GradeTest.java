/*
 * Covers grades from the teacher's send to the parent. The teacher sends the seeded exam's grades,
 * the parent sees and signs them, and the teacher's list then shows the signing counts and an
 * analysis by score band. A second test opens the parent's score-sheet list and its web detail
 * page. Users switch through login, and row waits until the adapter holds the data row it is asked
 * for before building it.
 */
package com.bratanor.edusun.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.grade.ScoreAnalysisTActivity;
import com.bratanor.edusun.main.grade.ScoreParentActivity;
import com.bratanor.edusun.main.grade.ScoreTeacherActivity;
import com.bratanor.edusun.main.score.ScoreResultDetailActivity;
import com.bratanor.edusun.main.score.ScoreResultListActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GradeTest extends SchoolTest {
	private static View row(ListView list, int position) {
		int at = list.getHeaderViewsCount() + position;
		// Header rows are added and footer rows left out. For example, with one header and one
		// footer, row 0 sits at 1 and needs a count of at least 3.
		waitFor("row " + position, () -> list.getAdapter().getCount() - list.getFooterViewsCount() > at);
		return list.getAdapter().getView(at, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The teacher sends the class's March grades (seed) to the parents. */
	private ScoreTeacherActivity sendGrades() {
		ScoreTeacherActivity t = open(login(TEACHER), "成绩", ScoreTeacherActivity.class);
		View row = row(view(t, R.id.score_lsv), 0);
		assertEquals("三月月考", text(row, R.id.score_lst_title));
		row.findViewById(R.id.score_lst_send_lay).performClick();
		// The send needs OK in the confirm dialog, and success shows as a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		waitForToast("发送成功");
		return t;
	}

	@Test
	public void teacherSendsGradesParentSignsTeacherReadsTheAnalysis() {
		sendGrades();
		ScoreParentActivity p = open(login(PARENT), "成绩", ScoreParentActivity.class);
		View row = row(view(p, R.id.sco_p_lsv), 0);
		assertEquals("王小明", text(row, R.id.sco_lst_name_p));
		assertEquals("语文", text(row, R.id.tv_subject_one));
		assertEquals("92", text(row, R.id.tv_score_one));
		row.findViewById(R.id.sco_lst_sign_p).performClick();
		// Seeded exam 6001 holds a list of pupils, and the first pupil's signed flag turns 1 after
		// the parent signs.
		List<Map<String, Object>> pupils = (List<Map<String, Object>>) server.store().find("scores", "id", "6001").get("pupils");
		waitFor("the grades signed", () -> "1".equals(pupils.get(0).get("signed")));

		ScoreTeacherActivity t = open(login(TEACHER), "成绩", ScoreTeacherActivity.class);
		View sent = row(view(t, R.id.score_lsv), 0);
		// With one pupil signed and one not, both counters on the teacher's row read 1.
		assertEquals("1", text(sent, R.id.score_lst_confirm));
		assertEquals("1", text(sent, R.id.score_lst_no_confirm));
		sent.findViewById(R.id.score_lst_als_lay).performClick();
		ScoreAnalysisTActivity als = next(t, ScoreAnalysisTActivity.class);
		ListView bands = view(als, R.id.sco_als_t_lsv);
		// The analysis is ready once five band rows are listed; the title bar holds two children.
		waitFor("the analysis", () -> bands.getAdapter().getCount() == 5);
		assertEquals(2, ((android.view.ViewGroup) view(als, R.id.sco_als_t_title_lay)).getChildCount());
		assertEquals("1", text(row(bands, 0), R.id.sco_als_t_amount)); // 语文 A: 92
		assertEquals("1", text(row(bands, 2), R.id.sco_als_t_amount)); // 语文 C: 78
	}

	@Test
	public void scoreSheetsListAndDetail() throws Exception {
		sendGrades();
		ScoreResultListActivity list = open(login(PARENT), "成绩单", ScoreResultListActivity.class);
		ListView lv = ((com.bratanor.widget.pullrefresh.PullToRefreshListView) view(list, R.id.pullToRefresh_score_result)).getRefreshableView();
		View row = row(lv, 0);
		assertEquals("三月月考", text(row, R.id.exam_name));
		// The position given to performItemClick includes header rows.
		lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
		ScoreResultDetailActivity detail = next(list, ScoreResultDetailActivity.class);
		// The detail screen shows its page in a WebView. The loaded URL must carry the exam,
		// class, school and user ids.
		String url = shadowOf((android.webkit.WebView) view(detail, R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("/eduWeb/score!findExamistByID2?examVo.ID=6001&examVo.CLASSID=200&examVo.SCHOOID=100&scoreUser.id=1002"));
		// The page must hold the exam title and a table with the pupil's score for each subject.
		assertTrue(page(view(detail, R.id.webView)).contains("<h1>三月月考</h1><table><tr><th>姓名</th><th>语文</th><th>数学</th></tr><tr><td>王小明</td><td>92</td><td>85</td></tr></table>"));
	}
}
