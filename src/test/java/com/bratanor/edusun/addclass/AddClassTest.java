package com.bratanor.edusun.addclass;

import static com.bratanor.standin.Store.row;
import static com.bratanor.standin.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.LeadActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.messaging.ImBase;
import com.bratanor.standin.Store;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Adding a class: a teacher creates one, a parent joins one by its code with a new pupil. */
public class AddClassTest extends ImBase {
	/**
	 * Login names of the two users that noClassYet stores; every test logs in as one of them.
	 */
	private static final String TEACHER = "13900000001", PARENT = "13900000002";
	/**
	 * Set by open, or directly in homeOnCreateClassPageSavesState, so tests can later reach the
	 * main screen's tabs and group list.
	 */
	private MainActivity main;

	/**
	 * Runs before each test, so both users exist and belong to no class. That is what makes the
	 * main screen send them to the lead screen in open.
	 */
	@Before
	public void noClassYet() {
		server.store().addUser(TEACHER, "123456", "赵老师", Store.TEACHER);
		server.store().addUser(PARENT, "123456", "钱妈妈", Store.PARENT);
	}

	/** A user of no class logs in (the IM service syncs); the main screen sends him on to add-class. */
	private AddClassActivity open(String loginName) {
		// Keeps the main screen in the field, since later assertions read its group list and its
		// "me" tab.
		main = im(loginName);
		LeadActivity lead = next(main, LeadActivity.class);
		lead.findViewById(R.id.join_class).performClick();
		return next(lead, AddClassActivity.class);
	}

	/** A view of the page on top (earlier pages stay, hidden). */
	@SuppressWarnings("unchecked")
	private static <V extends View> V on(Activity a, int id) {
		// Earlier step pages stay in the container, only hidden, and can hold views with the same
		// ids. The search is therefore limited to the last visible child.
		ViewGroup pages = a.findViewById(R.id.container);
		View top = null;
		// The loop keeps overwriting top, so when several children are visible the last one in
		// child order wins. When none is visible, the method returns null.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				top = pages.getChildAt(i);
			}
		}
		return top == null ? null : (V) top.findViewById(id);
	}

	/**
	 * Idling the main looper after the click runs whatever the click posted, such as a page
	 * switch, before the next lookup.
	 */
	private static void click(Activity a, int id) {
		on(a, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly with no key events, so it writes into the top page's field only.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) on(a, id)).setText(text);
	}

	/**
	 * Returns null instead of throwing when no page is visible or the id is absent, so waitFor
	 * conditions can poll it safely.
	 */
	private static String text(Activity a, int id) {
		View v = on(a, id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The classes the login reply gives this user. */
	private boolean inClassAfterNewLogin(String loginName, String clsId) {
		// The fresh login makes StaticData hold the class ids from the new login reply. The check
		// then reads that data and not what the running screens already show.
		loginAs(loginName, "123456");
		return Arrays.asList(StaticData.getInstance().getTeacher_CLID()).contains(clsId);
	}

	/** A parent on the join page of the class with that code. */
	private AddClassActivity joinPage(String code) {
		// Steps: choose search by code, type the code, press next, then wait until the join page's
		// button exists. That button exists only on the join page.
		AddClassActivity a = open(PARENT);
		click(a, R.id.searchByCode);
		type(a, R.id.codeEditText, code);
		click(a, R.id.next);
		waitFor("join page", () -> on(a, R.id.joinClass) != null);
		return a;
	}

	/** Searches 阳光 and opens the school found, up to its page with the grades. */
	private void schoolPage(AddClassActivity a) {
		// Search by name, wait for exactly one school in the result list, open it, then wait for
		// the school page with its grade wheel. Callers then act on that page.
		click(a, R.id.searchSchool);
		type(a, R.id.name, "阳光");
		click(a, R.id.search);
		ListView schools = on(a, R.id.listView);
		waitFor("schools", () -> schools.getAdapter() != null && schools.getCount() == 1);
		schools.performItemClick(null, 0, 0);
		// Both conditions are needed: the name label proves the right school loaded, and the grade
		// wheel proves the page is fully built.
		waitFor("school page", () -> "阳光小学".equals(text(a, R.id.schoolName)) && on(a, R.id.gradeWheel) != null);
	}

	@Test
	public void teacherSearchesSchoolCreatesClassAndSeesItsCode() {
		// Creates a class on the grade the school page shows, then checks three things: the stored
		// grade, the code shown to the teacher, and that the class reaches both the live group
		// list and a fresh login.
		AddClassActivity a = open(TEACHER);
		schoolPage(a);
		click(a, R.id.createClass);
		type(a, R.id.className, "一年级(2)班");
		click(a, R.id.next);
		waitFor("class code", () -> on(a, R.id.classCode) != null);
		Map<String, Object> c = server.store().find("classes", "name", "一年级(2)班");
		assertEquals("110", str(c, "graId"));
		// The code shown is the stored class id with a label in front, so a class whose id is 7
		// would show the label followed by 7.
		assertEquals("班级码" + str(c, "id"), text(a, R.id.classCode));
		ListView groups = ((PullToRefreshListView) view(groups(main), R.id.refreshView)).getRefreshableView();
		// The group must appear in the already running main screen, pushed without logging in
		// again.
		waitFor("the class's group, without a new login", () -> rowOf(groups, "一年级(2)班") >= 0);
		assertTrue(inClassAfterNewLogin(TEACHER, str(c, "id")));
	}

	@Test
	public void homeOnCreateClassPageSavesState() {
		// Builds AddClassActivity through its own controller, from the intent the lead screen
		// started, so the test can drive its lifecycle.
		main = im(TEACHER);
		LeadActivity lead = next(main, LeadActivity.class);
		tap(lead.findViewById(R.id.join_class));
		ActivityController<AddClassActivity> host = Robolectric.buildActivity(AddClassActivity.class,
				shadowOf(lead).getNextStartedActivity()).setup();
		AddClassActivity a = host.get();
		schoolPage(a);
		click(a, R.id.createClass);
		waitFor("create-class page", () -> on(a, R.id.className) != null);
		// Passes as long as pausing, stopping, saving state and parceling the bundle all finish
		// without an exception while the create-class page is on top.
		Bundle state = new Bundle(); // Home: Android saves the activity's state and parcels it
		host.pause().stop().saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.recycle();
	}

	@Test
	public void parentFindsClassByCodeAddsPupilAndJoins() {
		// A class's code is its id, so the id of the freshly inserted row is what the parent
		// types.
		String code = str(server.store().insert("classes",
				row("name", "一年级(1)班", "schId", "100", "graId", "110", "advisorId", "1001")), "id");
		AddClassActivity a = joinPage(code);
		((RadioButton) view(main, R.id.main_tab_my)).setChecked(true); // "me": the user's own record, synced at login
		TextView me = ((ViewGroup) view(main, R.id.main_page_my)).getChildAt(0).findViewById(R.id.my_tv_name);
		assertEquals("钱妈妈", me.getText().toString());
		assertEquals("一年级(1)班", text(a, R.id.className));
		click(a, R.id.addStudent);
		type(a, R.id.name, "王小华");
		click(a, R.id.female);
		click(a, R.id.saveButton);
		// The join button exists before a pupil is saved but stays disabled until the new pupil is
		// ticked, so the wait needs it to be both present and enabled.
		waitFor("pupil ticked", () -> on(a, R.id.joinClass) != null && on(a, R.id.joinClass).isEnabled());
		click(a, R.id.joinClass);
		waitForToast("申请成功");
		Map<String, Object> s = server.store().find("students", "realName", "王小华");
		// Clicking female is expected to store gender "1", and the pupil row must carry the joined
		// class's id.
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
		// After a code that is not found, the typed code stays in the field for correction.
		assertEquals("99999", text(a, R.id.codeEditText));
	}

	@Test
	public void emptyPupilNameIsRefused() {
		AddClassActivity a = joinPage("200");
		click(a, R.id.addStudent);
		click(a, R.id.saveButton);
		waitForToast("请填上学生姓名");
		// After the refused save, the students table must still hold its two rows, and the join
		// page's button must no longer be findable on the top page.
		assertEquals(2, server.store().table("students").size());
		assertNull(on(a, R.id.joinClass));
	}
}
