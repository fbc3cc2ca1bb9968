/*
 * Opens the score detail screen for one row of the teacher's score list. It sends either the
 * detail the row already holds or the whole score record, plus the row position, and starts the
 * screen for a result so the list can react when it returns.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bratanor.edusun.model.ScoreInfo;

/**
 * 成绩列表(教师)中一行的点击：查看这次成绩的详情
 */
public class ScoreListClickListener implements View.OnClickListener{

	private Activity context = null;
	private ScoreInfo score = null;
	private int position;

	/**
	 * The score and position are fixed when the listener is made, so a recycled row needs a new
	 * listener to point at its new data.
	 */
	public ScoreListClickListener(Activity context, ScoreInfo score, int position){
		this.context = context;
		this.score = score;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ScoreAnalysisTActivity.class);
		// A detail already held by the row is shown as is (type 2); otherwise the screen requests
		// it by SRID (type 1).
		if(score.getDetailInfo() != null){
			intent.putExtra("type", 2);
			intent.putExtra("detail", score.getDetailInfo());
		}else{
			intent.putExtra("type", 1);
			intent.putExtra("score", score);
		}
		intent.putExtra("position", position);
		// Request code 1 is the one ScoreTeacherActivity.onActivityResult reads.
		context.startActivityForResult(intent, 1);
	}
}
