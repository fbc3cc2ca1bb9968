/*
 * Checks that requests the teacher posts to the server reach the parent's running app as
 * reminders. These show as marks on the main grid's module cells, marks on screens that are
 * already open, the unread sign in the moments screen, and a broadcast followed by a new post in
 * the class zone. Each test seeds the store, logs the parent in with im, opens a screen if one is
 * needed, then calls teacher to post a form under a request code and waits for the UI to change.
 * marked and open find a module in the main grid by its label, through the ArrayAdapter's
 * position.
 */
package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.main.attendace.StudentAttendanceActivity;
import com.bratanor.edusun.main.work.HomeworkPActivity;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.standin.Store;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Reminders: what the teacher (1001) stores reaches the open app of 王爸爸 (1002), the parent. */
public class RemindTest extends ImBase {

	@Test
	public void newHomeworkMarksItsModuleAndIsShownOnOpening() throws Exception {
		MainActivity main = im("13800000002");
		// The request is posted after login, so the reminder reaches a connected IM client.
		teacher("EDU1201", "REID=3001&CONT=背诵第四课&SBID=1");
		waitFor("the mark on 作业", () -> marked(main, "作业"));
		HomeworkPActivity work = open(main, "作业", HomeworkPActivity.class);
		ListView list = ((PullToRefreshListView) view(work, R.id.pullToRefresh)).getRefreshableView();
		waitFor("the homework", () -> rowOf(list, "背诵第四课") >= 0);
		// Opening the module and seeing the homework clears the module's mark.
		assertEquals(false, marked(main, "作业"));
	}

	@Test
	public void theLeaveTheTeacherReadShowsConfirmed() throws Exception {
		// A leave by 1002 to teacher 1001 with state 0 is seeded before login, so the leave tab
		// can list it under the state awaited below.
		String id = Store.str(server.store().insert("leaves", Store.row("cid", "200", "stuId", "1002", "teaId", "1001",
				"content", "发烧", "startTime", "2026-03-02 08:00", "endTime", "2026-03-03 17:00", "state", "0",
				"leaveTime", "2026-03-01 20:00:00")), "id");
		MainActivity main = im("13800000002");
		// The leave tab is already open, showing the leave, when the teacher's request arrives.
		StudentAttendanceActivity open = leaves(open(main, "考勤", StudentAttendanceActivity.class), "未确认");
		teacher("EDU10303", "ID=" + id + "&STATE=1");
		// The mark must show on both the open screen and the module.
		waitFor("the mark on the open screen", () -> view(open, R.id.main_attendance_leave_new).isShown());
		waitFor("the mark on 考勤", () -> marked(main, "考勤"));
		open.finish();
		// A fresh attendance screen still shows the leave mark until the leave tab lists the leave
		// in its new state. That clears the screen's mark and then the module's mark.
		StudentAttendanceActivity a = open(main, "考勤", StudentAttendanceActivity.class);
		assertEquals(View.VISIBLE, view(a, R.id.main_attendance_leave_new).getVisibility());
		leaves(a, "已确认");
		assertEquals(View.GONE, view(a, R.id.main_attendance_leave_new).getVisibility());
		waitFor("the mark gone", () -> !marked(main, "考勤"));
	}

	@Test
	public void aCommentOnMyPostShowsMyNews() throws Exception {
		// The post belongs to the parent himself, so a comment on it must show up as the parent's
		// news.
		String qid = Store.str(server.store().insert("moments", Store.row("uid", "1002", "content", "周末愉快",
				"time", "2026-03-01 10:00:00", "scope", "1", "clsIds", "", "files", List.of())), "id");
		MainActivity main = im("13800000002");
		((RadioGroup) view(main, R.id.main_tab_group)).check(R.id.main_tab_zone);
		GridView grid = view(main, R.id.main_zone_grid);
		// The first zone grid cell opens the moments screen, whose unread sign starts hidden.
		grid.performItemClick(null, 0, 0);
		View news = view(next(main, MomentActivity.class), R.id.about_me_unread);
		assertEquals(View.INVISIBLE, news.getVisibility());
		teacher("EDU0208", "QID=" + qid + "&CONTENT=真好");
		waitFor("my news", () -> news.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aRollCallMarksTheOpenStatisticsOnlyNotTheLeaves() throws Exception {
		// A seeded roll call with 1002 absent, still marked unsent.
		String id = Store.str(server.store().insert("rollCalls", Store.row("clsId", "200", "teacherId", "1001",
				"time", "2026-03-02 08:00:00", "absent", List.of("1002"), "names", "王小明", "sent", "0")), "id");
		MainActivity main = im("13800000002");
		StudentAttendanceActivity open = open(main, "考勤", StudentAttendanceActivity.class);
		teacher("EDU8006", "ID=" + id);
		// The roll-call mark appears on the statistics section of the screen that is open.
		waitFor("the roll-call mark", () -> view(open, R.id.main_attendance_statistics_new).isShown());
		open.finish();
		// After closing, the module has no mark and the leave mark stays gone, so a roll call
		// marks only the statistics.
		assertEquals(false, marked(main, "考勤"));
		StudentAttendanceActivity a = open(main, "考勤", StudentAttendanceActivity.class);
		assertEquals(View.GONE, view(a, R.id.main_attendance_leave_new).getVisibility());
	}

	@Test
	public void aPostToTheClassZoneShowsOnTheNextVisit() throws Exception {
		server.store().insert("moments", Store.row("uid", "1001", "content", "今天晴", "time", "2026-03-01 10:00:00",
				"scope", "3", "clsIds", "200", "files", List.of()));
		MainActivity main = im("13800000002");
		// The first visit shows the seeded post and is closed, so the visit below opens a new
		// screen.
		classZone(main, "今天晴").finish();
		teacher("EDU0201", "CONTENT=明天春游&SDSCOPE=3&CLSID=200");
		// The test waits for a broadcast with action 30001; only after it arrives is the zone
		// reopened, where the new post must show without a pull-down.
		waitFor("the reminder", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "30001".equals(i.getAction())));
		classZone(main, "明天春游");
	}

	/** The class's zone, opened from the zone tab, once it shows that post (without pulling down). */
	private static MomentActivity classZone(MainActivity main, String post) {
		((RadioGroup) view(main, R.id.main_tab_group)).check(R.id.main_tab_zone);
		GridView grid = view(main, R.id.main_zone_grid);
		// Position 1 is clicked, not the 0 used in the news test.
		grid.performItemClick(null, 1, 1);
		MomentActivity zone = next(main, MomentActivity.class);
		ListView list = ((PullToRefreshListView) view(zone, R.id.pullToRefresh)).getRefreshableView();
		waitFor(post, () -> rowOf(list, post) >= 0);
		return zone;
	}

	/** The teacher's phone sends a request to the stand-in. */
	private static void teacher(String code, String form) throws Exception {
		// Sent as user 1001 through the USERID header; the body is the form, encoded as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080//eduApp/" + code).openConnection();
		c.setRequestProperty("USERID", "1001");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the response code completes the request, and any answer other than 200 fails the
		// test.
		assertEquals(200, c.getResponseCode());
	}

	/** The leave tab of the attendance screen, once a leave shows that state. */
	private static StudentAttendanceActivity leaves(StudentAttendanceActivity a, String state) {
		view(a, R.id.main_attendance_leave).performClick();
		// The tabs are embedded activities, so after the click the current one is the leave list.
		Activity tab = a.getLocalActivityManager().getCurrentActivity();
		waitFor("a leave " + state, () -> rowOf(((PullDownView) view(tab, R.id.pulldownview)).getListView(), state) >= 0);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static boolean marked(MainActivity main, String module) {
		GridView grid = view(main, R.id.main_module_grid);
		int i = ((ArrayAdapter<String>) grid.getAdapter()).getPosition(module);
		// The mark is detected by the type of the cell's top compound drawable: a LayerDrawable
		// means the module is marked.
		return ((TextView) grid.getAdapter().getView(i, null, grid)).getCompoundDrawables()[1] instanceof LayerDrawable;
	}

	private static <T extends Activity> T open(MainActivity main, String module, Class<T> screen) {
		GridView grid = view(main, R.id.main_module_grid);
		int i = ((ArrayAdapter<String>) grid.getAdapter()).getPosition(module);
		// The position doubles as the id for the click.
		grid.performItemClick(null, i, i);
		return next(main, screen);
	}
}
