/*
 * Bound to one activity and one score per instance; each click opens ScoreAnalysisTActivity with
 * that score and type 1.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bratanor.edusun.model.ScoreInfo;

/**
 * 成绩列表(教师)中"分析"的点击：打开成绩分析，按成绩id请求详情
 */
public class ScoreAlsClickListener implements View.OnClickListener{

	private Activity context = null;
	private ScoreInfo score = null;

	public ScoreAlsClickListener(Activity context, ScoreInfo score){
		this.context = context;
		this.score = score;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ScoreAnalysisTActivity.class);
		// type 1: ScoreAnalysisTActivity fetches the detail by the score's SRID itself.
		intent.putExtra("type", 1);
		intent.putExtra("score", score);
		// Started from the stored activity rather than the view's context, so no new-task flag is
		// needed.
		context.startActivity(intent);
	}
}
