/*
 * Sends one score record to the parents of its class after the teacher confirms in a dialog. send
 * posts the request through ScoreHelper. The reply is parsed on the callback, and the outcome is
 * posted to the main thread. There the busy flag is cleared, SEND is set to "1" on the shared
 * ScoreInfo, and the list on the hosting activity is redrawn. The same ScoreInfo object is read by
 * the list adapter, so changing it here changes what the row shows.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.model.ScoreInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩列表(教师)中"发送"的点击：确认后把这次成绩发给班级家长，成功后该行显示为已发送
 */
public class ScoreListSendListener implements View.OnClickListener{

	private Activity context = null;
	private ScoreInfo score = null;
	private int position;
	/**
	 * Set before the request starts and cleared only inside the posted result, so taps made while
	 * a send is running open no second dialog.
	 */
	private boolean sending = false;
	/**
	 * onComplete's outcome is posted through this main-looper handler, so the flag, the row data
	 * and the toast all change on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ScoreListSendListener(Activity context, ScoreInfo score, int position){
		this.context = context;
		this.score = score;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if(sending){
			return;
		}
		new ConfirmDialog(context).setTitle("提示").setContent("确定把“" + score.getSRNM() + "”发送给家长吗？")
				.setConfirm_cancel("取消").setConfirm_ok("发送").setCancelables(true).setCancelListener(null)
				.setOkListener(new ConfirmDialog.ConfirmOkListener() {
					@Override
					public void onConfirmOkClick() {
						send();
					}
				}).show();
	}

	private void send(){
		sending = true;
		ScoreHelper scoreHelper = new ScoreHelper();
		// The whole score record of the class is sent: no single student, parent, comment, total
		// or rank, and no SMS (SMFG "0").
		scoreHelper.sendScoreTeacher(score.getSRID(), score.getSRTP(), score.getSRNM(), score.getCLID(),
				"", "", "", "", "", "0", new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean bean) {
				// Like the parent's sign request: an empty errorMsg and SCRT "0" mean sent.
				String result = "";
				if(bean != null && bean.errorMsg.equals("")){
					try {
						result = new JSONObject(bean.json).getString("SCRT");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Any reply that is not clearly sent leaves result as "" and counts as failure.
				// This covers a null bean, a non-empty errorMsg, or JSON without SCRT.
				final boolean success = result.equals("0");
				handler.post(new Runnable() {
					@Override
					public void run() {
						sending = false;
						if(success){
							// Marking the shared ScoreInfo means the row shows as sent without
							// fetching the list again.
							score.setSEND("1");
							refreshList();
							Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * The row reads SEND when bound, so the teacher's list is redrawn to show the sent counts.
	 */
	private void refreshList(){
		// If the activity has no score_lsv, or its adapter is not a BaseAdapter, nothing is
		// redrawn now and the change appears on the row's next bind.
		ListView listView = (ListView) context.findViewById(R.id.score_lsv);
		if(listView != null){
			ListAdapter adapter = listView.getAdapter();
			if(adapter instanceof BaseAdapter){
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
}
