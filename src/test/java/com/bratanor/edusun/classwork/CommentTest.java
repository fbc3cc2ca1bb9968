/*
 * Checks the comment flow: the teacher opens a new comment, fills it from a model text, sends it
 * to class 200, and sees it listed, and then the parent sees it in their own list. Model selection
 * runs as a separate activity whose result is handed back with back.
 */
package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.discuss.CommentListActivity;
import com.bratanor.edusun.main.discuss.CommentModelActivity;
import com.bratanor.edusun.main.discuss.CommentNewActivity;

import org.junit.Test;

/** Comments on pupils: a teacher writes one from a model, the parent reads it. */
public class CommentTest extends ClassWorkTest {
	/**
	 * The model text the test picks and expects in the form, the list and the stored message.
	 */
	private static final String MODEL = "上课认真听讲，作业书写工整，继续加油！";

	@Test
	public void teacherCommentsFromAModelAndTheParentReadsIt() {
		CommentListActivity list = open(as(TEACHER), "点评", CommentListActivity.class);
		click(list, R.id.comment_btn_send);
		CommentNewActivity form = next(list, CommentNewActivity.class);
		click(form, R.id.notice_model_tool);
		CommentModelActivity models = next(form, CommentModelActivity.class);
		waitFor("the models", () -> rows(list(models, R.id.pullToRefresh)).toString().contains(MODEL));
		// Uses row 0 if it holds the model, and otherwise takes row 1 to be the model.
		int at = rows(list(models, R.id.pullToRefresh)).get(0).contains(MODEL) ? 0 : 1;
		list(models, R.id.pullToRefresh).performItemClick(null, at, at);
		click(models, R.id.comment_model_btn_send);
		// Returns the chosen model to the comment form; without this, the content field stays
		// empty.
		back(form, models);
		assertEquals(MODEL, text(form, R.id.new_work_edit_content));
		click(form, R.id.new_work_btn_obj);
		pickClass(form);
		click(form, R.id.notice_send_btn);
		waitFor("the comment sent", form::isFinishing);
		// Hands the finished form's result to the list, so the list shows the sent comment.
		back(list, form);
		waitFor("the sent comment listed", () -> rows(list(list, R.id.pullToRefresh_comlist)).toString().contains(MODEL));
		// A comment is stored as a message with sdtp "1", which tells it apart from homework ("0")
		// and notices ("2") in the same table.
		assertEquals(MODEL, str(stored("messages", "sdtp", "1").get(0), "content"));

		CommentListActivity read = open(as(PARENT), "点评", CommentListActivity.class);
		waitFor("the comment read", () -> rows(list(read, R.id.pullToRefresh_comlist)).toString().contains(MODEL));
	}
}
