/*
 * Drives school-module screens end to end under Robolectric: each test logs in as the seeded
 * teacher or parent, opens a module from the main grid through SchoolTest.open, waits for the
 * screen to fill from the test server, then clicks and hands back activity results, checking both
 * the views and the server's stored tables. withText reaches views that have no id, such as the
 * entries of a popup sheet. Robolectric does not pass results between activities by itself, so
 * wherever a launched screen would answer its caller, the test delivers that answer with
 * receiveResult. The map test sets a fixed location on LocationClient and clears it in finally, so
 * later tests do not inherit it.
 */
package com.bratanor.edusun.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.ZonePullDownView;
import com.bratanor.edusun.learning.LearningAddErrQuestion;
import com.bratanor.edusun.learning.LearningErrorActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.ClassQuestion;
import com.bratanor.edusun.main.document.MainDocumentActivity;
import com.bratanor.edusun.main.grade.ScoreAnalysisTSetActivity;
import com.bratanor.edusun.main.myschool.MySchoolActivity;
import com.bratanor.edusun.main.myschool.ShowViewActivity;
import com.bratanor.edusun.main.safe.MapLoc;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.bratanor.xml.bean.TD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SchoolModulesTest extends SchoolTest {
	/**
	 * Depth-first, pre-order search: the view itself is tested first, then each child in index
	 * order, so the first match in layout order wins, and null comes back when nothing matches.
	 * Only TextViews, Buttons included, can match, and the text must be exactly equal.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
		// is never cast to ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void documentsList() {
		MainActivity main = relogin(TEACHER);
		MainDocumentActivity docs = open(main, "教学档案", MainDocumentActivity.class);
		// The list sits inside a ZonePullDownView, so the adapter comes from its inner list. That
		// adapter can also hold rows of other types, which is why items are counted and checked by
		// type.
		Adapter list = ((ZonePullDownView) view(docs, R.id.main_document_listView)).getListView().getAdapter();
		// Waits for exactly one TD item. Zero items and a duplicate both keep it waiting.
		waitFor("the documents", () -> count(list, TD.class) == 1);
		// Every TD item is checked and all other rows are skipped, so a second TD with another id
		// would also fail here.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof TD) {
				assertEquals("5001", ((TD) list.getItem(i)).getDTID());
			}
		}
	}

	@Test
	public void mySchoolPicturesAndClasses() throws Exception {
		MySchoolActivity school = open(login(PARENT), "我的学校", MySchoolActivity.class);
		TextView title = view(school, R.id.myschool_tip_title);
		// The tip title showing the first picture's text is the sign that the pictures have
		// loaded.
		waitFor("the pictures", () -> "阳光小学春季运动会".equals(title.getText().toString()));
		assertEquals(2, ((android.view.ViewGroup) view(school, R.id.myschool_viewGroup)).getChildCount()); // a dot a picture
		android.widget.GridView classes = view(school, R.id.myschool_class_gridView);
		waitFor("the classes", () -> classes.getAdapter().getCount() == 1);
		// A null convertView makes the adapter build a fresh row, so the class name is read
		// without depending on what the grid has laid out.
		View cls = classes.getAdapter().getView(0, null, classes);
		assertEquals("三年级(1)班", ((TextView) cls.findViewById(R.id.myschool_class_gridview_row_name)).getText().toString());
		View pager = view(school, R.id.myschool_viewPagerImg);
		// A down and an up at the same point (5, 5), with event times 0 and 10 ms, make a tap
		// rather than a swipe. The tap opens ShowViewActivity for the current picture.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		ShowViewActivity show = next(school, ShowViewActivity.class);
		// The web view must have loaded the page URL for the tapped picture, and its served HTML
		// must carry the same title as the tip.
		assertEquals("http://127.0.0.1:8080/eduWeb/school/100/sports",
				shadowOf((android.webkit.WebView) view(show, R.id.show_view_webview)).getLastLoadedUrl());
		assertTrue(page(view(show, R.id.show_view_webview)).contains("<h1>阳光小学春季运动会</h1>"));
	}

	@Test
	public void safetyMapOpensAtThePosition() {
		// Set before the screen opens so the map centres on this point. The finally block clears
		// it even when a wait fails.
		LocationClient.setTestLocation(22.543096, 113.951, "深圳市南山区科技园");
		try {
			MapLoc map = open(login(PARENT), "平安地图", MapLoc.class);
			MapView mv = view(map, R.id.bmapView);
			// E6 values are degrees times one million: 22.543096 gives 22543096 and 113.951 gives
			// 113951000, so the checks compare exact integers rather than doubles.
			waitFor("the map at the position", () -> mv.getMapCenter() != null && mv.getMapCenter().getLatitudeE6() == 22543096);
			assertEquals(113951000, mv.getMapCenter().getLongitudeE6());
			waitFor("the send button", () -> view(map, R.id.safe_btn_follow).getVisibility() == View.VISIBLE);
		} finally {
			LocationClient.clearTestLocation();
		}
	}

	@Test
	public void wrongAnswerWithPhotoAddedListedDeleted() throws Exception {
		LearningErrorActivity book = open(login(PARENT), "错题本", LearningErrorActivity.class);
		ListView bookSubjects = view(book, R.id.subjectview); // the add page lists the subjects the book has stored
		waitFor("the book's subjects", () -> bookSubjects.getAdapter() != null && bookSubjects.getAdapter().getCount() == 4);
		view(book, R.id.question_btn_new).performClick();
		LearningAddErrQuestion add = next(book, LearningAddErrQuestion.class);
		ListView subjects = view(add, R.id.errq_subjectview);
		waitFor("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
		// The two refusals come in this order: sending with no subject chosen is refused first,
		// then, once a subject is chosen, sending with neither a note nor a picture is refused.
		view(add, R.id.errquestion_send_btn).performClick();
		waitForToast("请选择科目");
		// performItemClick(view, position, id) with position and id both 1 selects the second of
		// the three rows.
		subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1); // 数学
		view(add, R.id.errquestion_send_btn).performClick();
		waitForToast("请输入备注或加入图片");

		// A real 40×30 JPEG is written into the app's cache, so the upload has actual image bytes
		// to send.
		File photo = new File(add.getCacheDir(), "wrong.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		view(add, R.id.notice_camera_tool).performClick();
		// The sheet entry has no id, so it is found by its label. Clicking it starts the gallery
		// intent that is taken next.
		withText(add.getWindow().getDecorView(), "从相册选择").performClick();
		// The gallery screen never runs. Its intent is taken only so the fake result can be paired
		// with the request.
		Intent gallery = shadowOf(add).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo.getPath());
		// The chosen file goes back as a string-list extra named "path", holding the one cached
		// photo.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
		((EditText) view(add, R.id.new_work_edit_content)).setText("第3题 7×8=56");
		view(add, R.id.errquestion_send_btn).performClick();
		// The add page finishing is the sign that the send completed.
		waitFor("the wrong answer sent", add::isFinishing);
		// The stored question must keep the chosen subject's name, and its picUrl must match the
		// path of a file the server stored, which shows the photo was uploaded and linked.
		Map<String, Object> q = server.store().table("errorQuestions").get(0);
		assertEquals("数学", q.get("subName"));
		assertTrue(server.store().find("files", "path", q.get("picUrl")) != null);

		// The book screen learns of the new question only when the add page's result is delivered
		// to it. The add page's own starting intent serves as the request.
		shadowOf(book).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView list = ((PullToRefreshListView) view(book, R.id.pullToRefresh_error)).getRefreshableView();
		waitFor("the wrong answer listed", () -> count(list.getAdapter(), ClassQuestion.class) == 1);
		// Header rows come first in the adapter, so the first data row sits at the header count;
		// with one header, the question is at position 1.
		int at = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("第3题 7×8=56", ((TextView) row.findViewById(R.id.question_row_content)).getText().toString());
		row.findViewById(R.id.question_row_delete).performClick();
		// The delete click must remove the row on the server, not just from the list.
		waitFor("the wrong answer deleted", () -> server.store().table("errorQuestions").isEmpty());
	}

	@Test
	public void wrongAnswerWithOnlyAPhotoAddedListed() throws Exception {
		LearningErrorActivity book = open(login(PARENT), "错题本", LearningErrorActivity.class);
		ListView bookSubjects = view(book, R.id.subjectview); // the add page lists the subjects the book has stored
		waitFor("the book's subjects", () -> bookSubjects.getAdapter() != null && bookSubjects.getAdapter().getCount() == 4);
		tap(view(book, R.id.question_btn_new));
		LearningAddErrQuestion add = next(book, LearningAddErrQuestion.class);
		ListView subjects = view(add, R.id.errq_subjectview);
		waitFor("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
		subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1); // 数学
		File photo = new File(add.getCacheDir(), "wrong.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		tap(view(add, R.id.notice_camera_tool));
		withText(add.getWindow().getDecorView(), "从相册选择").performClick();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo.getPath());
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", paths));
		// Unlike the previous test, no note is typed before sending.
		tap(view(add, R.id.errquestion_send_btn)); // no note: the photo is enough
		waitFor("the wrong answer sent", add::isFinishing);
		Map<String, Object> q = server.store().table("errorQuestions").get(0);
		// Only the picture link is checked here, since no note was sent.
		assertTrue(server.store().find("files", "path", q.get("picUrl")) != null);

		shadowOf(book).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView list = ((PullToRefreshListView) view(book, R.id.pullToRefresh_error)).getRefreshableView();
		waitFor("the wrong answer listed", () -> count(list.getAdapter(), ClassQuestion.class) == 1);
	}

	@Test
	public void emptyGradeBandIsRefused() {
		login(TEACHER); // the settings button of the grades screen is hidden: the screen is started directly
		// setup() runs the activity through create, start and resume, so the screen loads its
		// bands as it would when launched.
		ScoreAnalysisTSetActivity bands = org.robolectric.Robolectric.buildActivity(ScoreAnalysisTSetActivity.class).setup().get();
		ViewGroup rows = view(bands, R.id.sco_als_t_set_grade_lay);
		waitFor("the bands", () -> rows.getChildCount() == 5);
		// Edit mode must be switched on before the row fields are changed, and again after each
		// save.
		tap(view(bands, R.id.sco_als_t_set_edit));
		((EditText) rows.getChildAt(0).findViewById(R.id.sco_als_t_set_grade)).setText("优");
		tap(view(bands, R.id.sco_als_t_set_save)); // saved
		tap(view(bands, R.id.sco_als_t_set_edit));
		((EditText) rows.getChildAt(0).findViewById(R.id.sco_als_t_set_grade)).setText("");
		tap(view(bands, R.id.sco_als_t_set_save));
		assertEquals(bands.getString(R.string.grade_should_not_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(bands, R.id.sco_als_t_set_save).getVisibility());
		bands.finish();
		// A fresh instance reads the bands back. Finding the earlier value still there shows that
		// the refused save did not overwrite the stored one.
		ViewGroup again = view(org.robolectric.Robolectric.buildActivity(ScoreAnalysisTSetActivity.class).setup().get(),
				R.id.sco_als_t_set_grade_lay);
		waitFor("the saved bands", () -> again.getChildCount() == 5 && withText(again, "优") != null);
	}
}
