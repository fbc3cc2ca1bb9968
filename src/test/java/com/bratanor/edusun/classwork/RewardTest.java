/*
 * Drives the reward screens end to end against the test server: a teacher sends one reward to a
 * single pupil and one to the whole class, then a parent opens the rewards, likes and comments on
 * one and toggles a like on the other. The helper walks the teacher's form and hands back the
 * reopened list. The test checks both the screens and the server store's rewards and
 * rewardComments tables.
 */
package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.reward.RewardAcitivity;
import com.bratanor.edusun.main.reward.RewardDetailAcitivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** Rewards: a teacher rewards a pupil and the class, the parent sees the reward, likes it and comments on it. */
public class RewardTest extends ClassWorkTest {

	/** The teacher's reward with that text to the pupil at that place of class 200 (-1: the whole class); returns the list reopened. */
	private static RewardAcitivity reward(RewardAcitivity list, int pupil, String text) {
		waitFor("the list", () -> list.findViewById(R.id.imageBtn_right).isShown());
		click(list, R.id.imageBtn_right);
		// The right button starts a second RewardAcitivity, used as the form.
		RewardAcitivity form = next(list, RewardAcitivity.class);
		click(form, R.id.btn_reward_add);
		pick(form, pupil);
		click(form, R.id.iv_reward_template_glod);
		type(form, R.id.et_reward_context, text);
		click(form, R.id.btn_reward_send);
		// Waiting for the form to finish makes sure the send has completed before the reopened
		// list is returned.
		waitFor("the reward sent", form::isFinishing);
		return next(form, RewardAcitivity.class);
	}

	@Test
	public void teacherRewardsAPupilAndTheClassAndTheParentLikesAndComments() {
		RewardAcitivity list = reward(open(as(TEACHER), "奖励", RewardAcitivity.class), 0, "字写得工整");
		AdapterView<?> sent = list(list, R.id.rewardListView);
		waitFor("the pupil's reward listed", () -> rows(sent).toString().contains("王小明 同学\n字写得工整"));
		reward(list, -1, "热爱劳动，积极打扫教室");
		List<Map<String, Object>> rewards = server.store().table("rewards");
		// A class reward is stored as one row per pupil, so two sends give three rows: pupil 3001
		// gets both rewards and pupil 3002 gets the class one.
		assertEquals("[3001 字写得工整 0, 3001 热爱劳动，积极打扫教室 0, 3002 热爱劳动，积极打扫教室 0]", rewards.stream()
				.map(r -> str(r, "stuId") + " " + str(r, "content") + " " + str(r, "tmType")).collect(Collectors.toList()).toString());

		RewardAcitivity seen = open(as(PARENT), "奖励", RewardAcitivity.class);
		AdapterView<?> rows = list(seen, R.id.rewardListView);
		waitFor("the rewards shown", () -> rows(rows).toString().contains("王小明 同学\n热爱劳动"));
		// The parent sees only their child's two rewards, not the other pupil's copy of the class
		// reward.
		assertEquals(2, rows.getAdapter().getCount());
		row(rows, 0).findViewById(R.id.reward_tv_content).performClick();
		RewardDetailAcitivity detail = next(seen, RewardDetailAcitivity.class);
		waitFor("no comments yet", () -> detail.findViewById(R.id.tv_empty_tip).isShown());
		click(detail, R.id.reward_iv_zanl);
		// The store map is read live, so the wait below can poll its likes list until the like
		// arrives.
		Map<String, Object> mine = rewards.get(1);
		waitFor("the like stored", () -> ((List<?>) mine.get("likes")).contains("1002"));
		type(detail, R.id.comm_sendmsg, "谢谢老师");
		click(detail, R.id.btn_send);
		AdapterView<?> comments = list(detail, R.id.reward_lv_comment);
		waitFor("the comment shown", () -> rows(comments).toString().contains("谢谢老师"));
		assertTrue(rows(comments).get(0).contains("王爸爸")); // the parent who wrote it
		assertFalse(detail.findViewById(R.id.tv_empty_tip).isShown());
		// The comment is stored under the id of the liked reward.
		assertEquals("谢谢老师", str(stored("rewardComments", "rewardId", str(mine, "id")).get(0), "content"));

		// a like taken back on the other reward leaves this one's
		detail.finish();
		row(rows, 1).findViewById(R.id.reward_tv_content).performClick();
		RewardDetailAcitivity other = next(seen, RewardDetailAcitivity.class);
		click(other, R.id.reward_iv_zanl);
		waitFor("the other like shown", () -> "王爸爸".equals(text(other, R.id.reward_tv_zanl_name)));
		click(other, R.id.reward_iv_zanl);
		// A second click on the like button takes the like back, which clears the name.
		waitFor("the other like taken back", () -> "".equals(text(other, R.id.reward_tv_zanl_name)));
		other.finish();
		row(rows, 0).findViewById(R.id.reward_tv_content).performClick();
		// Reopening the first reward shows its like is still there.
		assertEquals("王爸爸", text(next(seen, RewardDetailAcitivity.class), R.id.reward_tv_zanl_name));
	}
}
