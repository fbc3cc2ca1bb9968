/*
 * Tests notices: a teacher sends a class notice with a title and text to class 200 and the parent
 * reads it, and a parent reads the school notices. NoticeMainActivity hosts its lists as embedded
 * activities named "class" and "school", which the tests fetch from its LocalActivityManager to
 * read their lists.
 */
package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.notice.NewClassNoticeActivity;
import com.bratanor.edusun.main.notice.NoticeActivity;
import com.bratanor.edusun.main.notice.NoticeMainActivity;
import com.bratanor.edusun.main.notice.SchoolNoticeActivity;

import java.util.Map;

import org.junit.Test;

/** Class and school notices. */
public class NoticeTest extends ClassWorkTest {

	@Test
	public void teacherSendsAClassNoticeAndTheParentReadsIt() {
		NoticeMainActivity notices = open(as(TEACHER), "通知", NoticeMainActivity.class);
		click(notices, R.id.main_notice_btn_edit);
		NewClassNoticeActivity form = next(notices, NewClassNoticeActivity.class);
		type(form, R.id.tv_course_title, "家长会");
		type(form, R.id.new_work_edit_content, "周五下午三点开家长会");
		click(form, R.id.new_work_btn_obj);
		pickClass(form);
		click(form, R.id.notice_send_btn);
		waitFor("the notice sent", form::isFinishing);
		back(notices, form);
		// The sent notice appears in the embedded "class" activity and not in the host screen's
		// own views.
		NoticeActivity sent = (NoticeActivity) notices.getLocalActivityManager().getActivity("class");
		waitFor("the sent notice listed", () -> rows(list(sent, R.id.pullToRefresh_notice)).toString().contains("家长会"));
		Map<String, Object> n = stored("messages", "sdtp", "2").get(0);
		// A notice is stored with sdtp "2", with its title and text in separate fields.
		assertEquals("家长会 周五下午三点开家长会", str(n, "title") + " " + str(n, "content"));

		NoticeMainActivity read = open(as(PARENT), "通知", NoticeMainActivity.class);
		NoticeActivity inbox = (NoticeActivity) read.getLocalActivityManager().getActivity("class");
		waitFor("the notice read", () -> rows(list(inbox, R.id.pullToRefresh_notice)).toString().contains("周五下午三点开家长会"));
	}

	@Test
	public void parentReadsTheSchoolNotices() {
		NoticeMainActivity notices = open(as(PARENT), "通知", NoticeMainActivity.class);
		// Switching to the school tab makes the host embed its "school" activity, which then loads
		// the notices.
		click(notices, R.id.main_notice_school);
		SchoolNoticeActivity school = (SchoolNoticeActivity) notices.getLocalActivityManager().getActivity("school");
		waitFor("the school notice", () -> rows(list(school, R.id.pullToRefresh_notice)).toString().contains("学校定于四月十日举行春季运动会"));
	}
}
