package com.bratanor.edusun.addclass;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.AppTest;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.LeadActivity;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.xml.bean.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding a class: a teacher creates one, a parent joins one by its code with a new pupil. */
public class AddClassTest extends AppTest {
	private static final String TEACHER = "13800000001", PARENT = "13800000002";

	/** Logs in (own details on the phone, as the roster sync leaves them); opens add-class from the lead screen. */
	private AddClassActivity open(String loginName) {
		DbUtil.close();
		loginAs(loginName, "123456");
		ResponseBean me = new ResponseBean(HttpCon.GetJson(Collections.singletonMap("UID", StaticData.getInstance().getUserID()), "EDU1101"));
		DbUtil.getInstance().addUserInfo(me.resolveToListByGson(me.success, UserInfo.class));
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
		lead.findViewById(R.id.join_class).performClick();
		return next(lead, AddClassActivity.class);
	}

	/** A view of the page on top (earlier pages stay, hidden). */
	@SuppressWarnings("unchecked")
	private static <V extends View> V on(Activity a, int id) {
		ViewGroup pages = a.findViewById(R.id.container);
		View top = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				top = pages.getChildAt(i);
			}
		}
		return top == null ? null : (V) top.findViewById(id);
	}

	private static void click(Activity a, int id) {
		on(a, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) on(a, id)).setText(text);
	}

	private static String text(Activity a, int id) {
		View v = on(a, id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The classes the login reply gives this user. */
	private boolean inClassAfterNewLogin(String loginName, String clsId) {
		loginAs(loginName, "123456");
		return Arrays.asList(StaticData.getInstance().getTeacher_CLID()).contains(clsId);
	}

	/** A parent on the join page of the class with that code. */
	private AddClassActivity joinPage(String code) {
		AddClassActivity a = open(PARENT);
		click(a, R.id.searchByCode);
		type(a, R.id.codeEditText, code);
		click(a, R.id.next);
		waitFor("join page", () -> on(a, R.id.joinClass) != null);
		return a;
	}

	@Test
	public void teacherSearchesSchoolCreatesClassAndSeesItsCode() {
		AddClassActivity a = open(TEACHER);
		click(a, R.id.searchSchool);
		type(a, R.id.name, "阳光");
		click(a, R.id.search);
		ListView schools = on(a, R.id.listView);
		waitFor("schools", () -> schools.getAdapter() != null && schools.getCount() == 1);
		schools.performItemClick(null, 0, 0);
		waitFor("school page", () -> "阳光小学".equals(text(a, R.id.schoolName)) && on(a, R.id.gradeWheel) != null);
		click(a, R.id.createClass);
		type(a, R.id.className, "一年级(2)班");
		click(a, R.id.next);
		waitFor("class code", () -> on(a, R.id.classCode) != null);
		Map<String, Object> c = server.store().find("classes", "name", "一年级(2)班");
		assertEquals("110", str(c, "graId"));
		assertEquals("班级码" + str(c, "id"), text(a, R.id.classCode));
		assertTrue(inClassAfterNewLogin(TEACHER, str(c, "id")));
	}

	@Test
	public void parentFindsClassByCodeAddsPupilAndJoins() {
		String code = str(server.store().insert("classes",
				row("name", "一年级(1)班", "schId", "100", "graId", "110", "advisorId", "1001")), "id");
		AddClassActivity a = joinPage(code);
		assertEquals("一年级(1)班", text(a, R.id.className));
		click(a, R.id.addStudent);
		type(a, R.id.name, "王小华");
		click(a, R.id.female);
		click(a, R.id.saveButton);
		waitFor("pupil ticked", () -> on(a, R.id.joinClass) != null && on(a, R.id.joinClass).isEnabled());
		click(a, R.id.joinClass);
		waitForToast("申请成功");
		Map<String, Object> s = server.store().find("students", "realName", "王小华");
		assertEquals(code, str(s, "clsId"));
		assertEquals("1", str(s, "gender"));
		assertTrue(a.isFinishing());
		assertTrue(inClassAfterNewLogin(PARENT, code));
	}

	@Test
	public void wrongCodeShowsNotFound() {
		AddClassActivity a = open(PARENT);
		click(a, R.id.searchByCode);
		type(a, R.id.codeEditText, "99999");
		click(a, R.id.next);
		waitForToast("找不到对应班级");
		assertEquals("99999", text(a, R.id.codeEditText));
	}

	@Test
	public void emptyPupilNameIsRefused() {
		AddClassActivity a = joinPage("200");
		click(a, R.id.addStudent);
		click(a, R.id.saveButton);
		waitForToast("请填上学生姓名");
		assertEquals(2, server.store().table("students").size());
		assertNull(on(a, R.id.joinClass));
	}
}
