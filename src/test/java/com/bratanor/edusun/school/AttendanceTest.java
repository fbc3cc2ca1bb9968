/*
 * Attendance flows between a teacher and a parent. The teacher takes roll calls that reach the
 * parent's statistics. Backing out of a roll call with a pupil ticked needs a confirmation. A
 * parent's leave request is refused without a reason, then sent and agreed by the teacher. Each
 * user is reached through relogin, so every switch closes the previous IM session and database
 * first. The embedded tab screen is found through the LocalActivityManager, and results are
 * checked both in the server's store and in the typed rows of the PullDownView lists.
 */
package com.bratanor.edusun.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.attendace.AttendanceLeave_T_Activity;
import com.bratanor.edusun.main.attendace.SelectTeacherAttendanceGetListActivity;
import com.bratanor.edusun.main.attendace.StudentAttendanceActivity;
import com.bratanor.edusun.main.attendace.StudentAttendanceGetListActivity;
import com.bratanor.edusun.main.attendace.StudentAttendanceStatistics_P_Activity;
import com.bratanor.edusun.main.attendace.StudentAttendanceTableActivity;
import com.bratanor.edusun.main.attendace.StudentLeaveRequestActivity;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.xml.bean.LEAVERESP;
import com.bratanor.xml.bean.SAGRTPesp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends SchoolTest {
	/** The attendance screen of the user, its tab's embedded screen current. */
	private StudentAttendanceActivity attendance(String user) {
		// relogin and not login, so the previous user's IM state is closed before the switch.
		return open(relogin(user), "考勤", StudentAttendanceActivity.class);
	}

	private static Activity tab(StudentAttendanceActivity a) {
		return a.getLocalActivityManager().getCurrentActivity();
	}

	private static Adapter list(Activity embedded) {
		return ((PullDownView) view(embedded, R.id.pulldownview)).getListView().getAdapter();
	}

	/** The roll call of the class's pupils, opened from the attendance screen, the one at that place ticked. */
	private static StudentAttendanceTableActivity ticked(StudentAttendanceActivity a, int at) {
		view(a, R.id.main_attendance_roll).performClick();
		StudentAttendanceTableActivity table = next(a, StudentAttendanceTableActivity.class);
		AdapterView<?> grid = view(table, R.id.student_att_table_below_gridview);
		assertEquals(2, grid.getAdapter().getCount()); // the class group's parents, not its teachers
		// The built cell is passed as the clicked view, so the handler can act on that view.
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		return table;
	}

	/** A roll call of the class's pupils, the one at that place present, the other absent and sent to the parents. */
	private static void rollCall(StudentAttendanceActivity a, int here) {
		StudentAttendanceTableActivity table = ticked(a, here);
		view(table, R.id.new_roll_send_btn).performClick();
		// Sending opens the list of absent pupils, and its send button sends that list; the wait
		// ends when that screen finishes.
		StudentAttendanceGetListActivity absent = next(table, StudentAttendanceGetListActivity.class);
		view(absent, R.id.attend_getlist_head_right_send_btn).performClick();
		waitFor("the absence sent", absent::isFinishing);
	}

	@Test
	public void teacherCallsTheRollAndTheParentSeesTheAbsence() {
		StudentAttendanceActivity a = attendance(TEACHER);
		// the statistics screen gives its roll call a class only for roleType "2"
		assertEquals("a teacher's roleType", "2", StaticData.getInstance().getRoleType());
		rollCall(a, 1); // 张小红 is here
		rollCall(a, 0); // 王小明 is here
		// Rows keep insertion order, and names holds the absent pupils. The first call, with pupil
		// 1 present, lists pupil 0; the second lists pupil 1.
		List<Map<String, Object>> calls = server.store().table("rollCalls");
		assertEquals("王小明 张小红", calls.get(0).get("names") + " " + calls.get(1).get("names"));
		Map<String, Object> call = calls.get(0);
		// sent reads 1 after the send on the absence list.
		assertEquals("1", call.get("sent"));

		// For the parent, the current tab is the statistics screen, which must list exactly one
		// absence: his own child's, from the first call.
		Activity stats = tab(attendance(PARENT));
		assertTrue(stats instanceof StudentAttendanceStatistics_P_Activity);
		waitFor("the parent's absences", () -> count(list(stats), SAGRTPesp.class) == 1);
		ListView slv = ((PullDownView) view(stats, R.id.pulldownview)).getListView();
		// The ListView's adapter counts header rows, so the first data row is at the header count.
		SAGRTPesp row = (SAGRTPesp) slv.getAdapter().getItem(slv.getHeaderViewsCount());
		assertEquals("李老师 王小明", row.getTNA() + " " + row.getCON());
		assertEquals(call.get("id"), row.getID());
	}

	@Test
	public void backOnARollCallWithAPupilTickedWaitsForTheAnswer() {
		StudentAttendanceTableActivity table = ticked(attendance(TEACHER), 0);
		// A full back press, down and then up. With a pupil ticked, the screen stays open behind a
		// confirm dialog and finishes only after OK.
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(table.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		assertTrue(table.isFinishing());
	}

	@Test
	public void parentAsksForLeaveAndTheTeacherAgrees() {
		StudentAttendanceActivity a = attendance(PARENT);
		view(a, R.id.main_attendance_leave).performClick();
		view(a, R.id.main_attendance_roll).performClick(); // 请假
		StudentLeaveRequestActivity leave = next(a, StudentLeaveRequestActivity.class);
		view(leave, R.id.new_leave_btn_recipient).performClick();
		SelectTeacherAttendanceGetListActivity pick = next(leave, SelectTeacherAttendanceGetListActivity.class);
		ListView teachers = view(pick, R.id.select_teacher_listview);
		assertEquals(2, teachers.getAdapter().getCount()); // the class's teachers 李老师 and 张老师
		teachers.getAdapter().getView(0, null, teachers).performClick();
		waitFor("the teacher picked", pick::isFinishing);
		// Robolectric does not pass results between activities, so the picker's result intent is
		// handed to the leave screen by hand.
		shadowOf(leave).receiveResult(pick.getIntent(), Activity.RESULT_OK,
				shadowOf(pick).getResultIntent());
		((EditText) view(leave, R.id.start_tv_content)).setText("2020-01-01 08:00");
		((EditText) view(leave, R.id.end_tv_content)).setText("2099-01-01 17:00");
		view(leave, R.id.new_leave_send_btn).performClick();
		// The reason is still empty, so the send is refused with a toast and the store holds no
		// leave.
		waitForToast("请输入请假事由");
		assertTrue(server.store().table("leaves").isEmpty());
		((EditText) view(leave, R.id.new_leave_edit_content)).setText("发烧请假");
		view(leave, R.id.new_leave_send_btn).performClick();
		waitForToast("请假发送成功");

		StudentAttendanceActivity t = attendance(TEACHER);
		view(t, R.id.main_attendance_leave).performClick();
		Activity leaves = tab(t);
		assertTrue(leaves instanceof AttendanceLeave_T_Activity);
		waitFor("the teacher's leaves", () -> count(list(leaves), LEAVERESP.class) == 1);
		ListView lv = ((PullDownView) view(leaves, R.id.pulldownview)).getListView();
		int at = lv.getHeaderViewsCount();
		assertEquals("发烧请假", ((LEAVERESP) lv.getAdapter().getItem(at)).getCONTENT());
		// Clicking the read-status area of the leave row agrees to it, and the stored state
		// becomes 1.
		lv.getAdapter().getView(at, null, lv).findViewById(R.id.read_status_layout).performClick();
		List<Map<String, Object>> stored = server.store().table("leaves");
		waitFor("the leave agreed", () -> "1".equals(stored.get(0).get("state")));
		assertEquals("发烧请假", stored.get(0).get("content"));
		assertEquals("1001", stored.get(0).get("teaId"));
	}
}
