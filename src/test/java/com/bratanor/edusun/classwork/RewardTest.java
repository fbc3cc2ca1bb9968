package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.reward.RewardAcitivity;
import com.bratanor.edusun.main.reward.RewardDetailAcitivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Rewards: a teacher rewards the class, the parent sees the reward, likes it and comments on it. */
public class RewardTest extends ClassWorkTest {

	@Test
	public void teacherRewardsTheClassAndTheParentLikesAndComments() {
		RewardAcitivity list = open(as(TEACHER), "奖励", RewardAcitivity.class);
		waitFor("the empty list", () -> list.findViewById(R.id.imageBtn_right).isShown());
		click(list, R.id.imageBtn_right);
		RewardAcitivity form = next(list, RewardAcitivity.class);
		click(form, R.id.btn_reward_add);
		pickClass(form);
		click(form, R.id.iv_reward_template_glod);
		type(form, R.id.et_reward_context, "热爱劳动，积极打扫教室");
		click(form, R.id.btn_reward_send);
		waitFor("the reward sent", form::isFinishing);
		List<Map<String, Object>> rewards = server.store().table("rewards");
		assertEquals("[3001, 3002]", new java.util.TreeSet<>(List.of(str(rewards.get(0), "stuId"), str(rewards.get(1), "stuId"))).toString());
		assertEquals("热爱劳动，积极打扫教室 0", str(rewards.get(0), "content") + " " + str(rewards.get(0), "tmType"));

		RewardAcitivity seen = open(as(PARENT), "奖励", RewardAcitivity.class);
		AdapterView<?> rows = list(seen, R.id.rewardListView);
		waitFor("the reward shown", () -> rows(rows).toString().contains("王小明 同学\n热爱劳动"));
		assertEquals(1, rows.getAdapter().getCount());
		row(rows, 0).findViewById(R.id.reward_tv_content).performClick();
		RewardDetailAcitivity detail = next(seen, RewardDetailAcitivity.class);
		click(detail, R.id.reward_iv_zanl);
		Map<String, Object> mine = server.store().find("rewards", "stuId", "3001");
		waitFor("the like stored", () -> ((List<?>) mine.get("likes")).contains("1002"));
		type(detail, R.id.comm_sendmsg, "谢谢老师");
		click(detail, R.id.btn_send);
		waitFor("the comment stored", () -> !stored("rewardComments", "rewardId", str(mine, "id")).isEmpty());
		assertEquals("谢谢老师", str(stored("rewardComments", "rewardId", str(mine, "id")).get(0), "content"));
	}
}
