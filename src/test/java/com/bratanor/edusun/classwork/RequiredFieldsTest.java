package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.main.discuss.CommentListActivity;
import com.bratanor.edusun.main.discuss.CommentNewActivity;
import com.bratanor.edusun.main.notice.NewClassNoticeActivity;
import com.bratanor.edusun.main.notice.NoticeMainActivity;
import com.bratanor.edusun.main.question.QuestionMainActivity;
import com.bratanor.edusun.main.question.publish.QuestionPublishActivity;
import com.bratanor.edusun.main.reward.RewardAcitivity;
import com.bratanor.edusun.main.work.HomeWorkTActivity;
import com.bratanor.edusun.main.work.NewHomeworkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each form refuses to send while a required field is empty, and nothing reaches the servers. */
public class RequiredFieldsTest extends ClassWorkTest {

	/**
	 * Clears earlier toasts first, so the assertion cannot pass on a toast shown by a previous
	 * step.
	 */
	private static void refused(Activity form, int send, String why) {
		ShadowToast.reset();
		click(form, send);
		assertTrue(why, ShadowToast.showedToast(why));
	}

	@Test
	public void teacherFormsNeedPupilsTitleAndText() {
		// One login serves all four forms, whose modules are opened from the same main screen.
		MainActivity main = as(TEACHER);
		HomeWorkTActivity works = open(main, "作业", HomeWorkTActivity.class);
		click(works, R.id.homework_btn_send);
		NewHomeworkActivity homework = next(works, NewHomeworkActivity.class);
		type(homework, R.id.new_work_edit_content, "背诵第三课");
		// Content is already typed here, so the refusal can only come from the missing recipients;
		// recipients are checked before content.
		refused(homework, R.id.notice_send_btn, "请添加发送对象");
		click(homework, R.id.new_work_btn_obj);
		pickClass(homework);
		// Content is cleared after recipients are picked, so the next refusal comes from the
		// content alone.
		type(homework, R.id.new_work_edit_content, "");
		refused(homework, R.id.notice_send_btn, "请输入作业内容");

		NoticeMainActivity notices = open(main, "通知", NoticeMainActivity.class);
		click(notices, R.id.main_notice_btn_edit);
		NewClassNoticeActivity notice = next(notices, NewClassNoticeActivity.class);
		refused(notice, R.id.notice_send_btn, "请添加发送对象");
		click(notice, R.id.new_work_btn_obj);
		pickClass(notice);
		refused(notice, R.id.notice_send_btn, "请输入通知标题");
		type(notice, R.id.tv_course_title, "家长会");
		refused(notice, R.id.notice_send_btn, "请输入通知内容");

		CommentListActivity comments = open(main, "点评", CommentListActivity.class);
		click(comments, R.id.comment_btn_send);
		CommentNewActivity comment = next(comments, CommentNewActivity.class);
		refused(comment, R.id.notice_send_btn, "请添加发送对象");
		click(comment, R.id.new_work_btn_obj);
		pickClass(comment);
		// Whitespace-only text is treated as empty.
		type(comment, R.id.new_work_edit_content, "   ");
		refused(comment, R.id.notice_send_btn, "请输入寄语");

		RewardAcitivity rewards = open(main, "奖励", RewardAcitivity.class);
		waitFor("the empty list", () -> rewards.findViewById(R.id.imageBtn_right).isShown());
		click(rewards, R.id.imageBtn_right);
		// The reward form is also a RewardAcitivity, started by the list's right-hand button.
		RewardAcitivity reward = next(rewards, RewardAcitivity.class);
		refused(reward, R.id.btn_reward_send, "请添加发送奖励对象");
		click(reward, R.id.btn_reward_add);
		pickClass(reward);
		refused(reward, R.id.btn_reward_send, "请输入奖励评语");
		type(reward, R.id.et_reward_context, "热爱劳动");
		refused(reward, R.id.btn_reward_send, "请选择奖励模板");

		// Runs pending work first, so a send queued by any of the refusals would reach the store
		// before the check.
		idle();
		// No message stored with the teacher's sender id and no reward row at all.
		assertTrue(stored("messages", "senderId", "1001").isEmpty() && server.store().table("rewards").isEmpty());
	}

	@Test
	public void aQuestionNeedsTextOrAPicture() {
		QuestionMainActivity questions = open(as(PARENT), "问答", QuestionMainActivity.class);
		click(questions, R.id.qustion_ask_btn);
		QuestionPublishActivity form = next(questions, QuestionPublishActivity.class);
		type(form, R.id.edit_text, "  ");
		// A question needs text or a picture; whitespace with no picture is refused.
		refused(form, R.id.btn_publish, "提点儿什么吧~");
		assertTrue(server.store().table("questions").isEmpty());
	}
}
