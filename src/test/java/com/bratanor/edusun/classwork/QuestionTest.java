package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.question.QuesComReplyDetailActivity;
import com.bratanor.edusun.main.question.QuestionDetailActivity;
import com.bratanor.edusun.main.question.QuestionMainActivity;
import com.bratanor.edusun.main.question.publish.QuestionPublishActivity;

import java.util.List;

import org.junit.Test;

/** Questions: a parent asks, a teacher answers, the parent comments on the answer, likes it and deletes the question. */
public class QuestionTest extends ClassWorkTest {
	/**
	 * Question and answer texts that the checks look for in the lists and in the store.
	 */
	private static final String Q = "孩子不爱读书怎么办？", A = "每天陪孩子读十分钟";

	/** Opens the question from the list of the questions screen. */
	private static QuestionDetailActivity detail(QuestionMainActivity main) {
		// Waits for the list to show the question, then clicks row 0, which is taken to be it.
		AdapterView<?> list = list(main, R.id.ques_main_list);
		waitFor("the question listed", () -> rows(list).toString().contains(Q));
		row(list, 0).performClick();
		return next(main, QuestionDetailActivity.class);
	}

	@Test
	public void parentAsksTeacherAnswersParentCommentsLikesAndDeletes() {
		QuestionMainActivity asking = open(as(PARENT), "问答", QuestionMainActivity.class);
		click(asking, R.id.qustion_ask_btn);
		QuestionPublishActivity form = next(asking, QuestionPublishActivity.class);
		type(form, R.id.edit_text, Q);
		// Ticks the first teacher in the grid, so the stored question asks exactly one person.
		row(list(form, R.id.asktea_gridview), 0).findViewById(R.id.head_check_btn).performClick();
		click(form, R.id.btn_publish);
		waitFor("the question asked", form::isFinishing);
		assertEquals(Q, str(server.store().table("questions").get(0), "content"));
		assertEquals(1, ((List<?>) server.store().table("questions").get(0).get("asking")).size());

		QuestionDetailActivity answering = detail(open(as(TEACHER), "问答", QuestionMainActivity.class));
		click(answering, R.id.img_answer);
		// The answer is written into the dialog that the answer button opened and sent from there.
		say(R.id.comm_sendmsg, R.id.btn_send, A);
		waitFor("the answer stored", () -> server.store().table("answers").size() == 1);

		QuestionMainActivity mine = open(as(PARENT), "问答", QuestionMainActivity.class);
		QuestionDetailActivity read = detail(mine);
		AdapterView<?> answers = list(read, R.id.ques_detail_listView);
		waitFor("the answer shown", () -> rows(answers).toString().contains(A));
		// Row 1 of the detail list is taken to be the answer; row 0 comes before it.
		row(answers, 1).findViewById(R.id.img_consent).performClick();
		// The like is stored as the liking user's id in the answer's likes list.
		waitFor("the answer liked", () -> ((List<?>) server.store().table("answers").get(0).get("likes")).contains("1002"));
		row(answers, 1).findViewById(R.id.img_answer).performClick();
		next(read, QuesComReplyDetailActivity.class);
		say(R.id.comm_sendmsg, R.id.btn_send, "谢谢老师");
		waitFor("the comment stored", () -> server.store().table("answerReplies").size() == 1);

		// Switches to the "my questions" list, where the delete button of the parent's own
		// question is found.
		tap(view(mine, R.id.ques_myques));
		waitFor("my question", () -> rows(list(mine, R.id.ques_main_list)).toString().contains(Q));
		row(list(mine, R.id.ques_main_list), 0).findViewById(R.id.img_delete).performClick();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		// Deleting the question is expected to clear its answer replies as well.
		waitFor("the question deleted", () -> server.store().table("questions").isEmpty()
				&& server.store().table("answerReplies").isEmpty());
	}
}
