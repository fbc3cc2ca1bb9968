/*
 * Shows a parent one score record passed in by the calling screen and reports its confirmation
 * state back. init reads the ScoreInfoP and its list position from the intent extras, shows the
 * record name, and adds a subject-score cell to the flow layout for each entry of the score text.
 * sendSignInfo sends the confirmation to the server on a pool thread. ScoreInfoPHandler then shows
 * the outcome on the main thread and marks the local record confirmed on success, and the back
 * button returns the record's sign flag and position as the result.
 */
package com.bratanor.edusun.main.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.ScoreInfoP;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.FlowLayout;

import org.json.JSONObject;

//家长成绩详细信息
public class ScoreInfoParentActivity extends BaseActivity implements View.OnClickListener{
	private TextView mContent;
	private TextView mScoreName;
	private TextView mScoreTotal;
	private FlowLayout mFlowLayout;

	/**
	 * Null when the extras are missing or do not hold a ScoreInfoP.
	 */
	private ScoreInfoP score = null;
	/**
	 * Reassigned for each cell in init, so afterwards they point at the last one.
	 */
	private TextView mView_subject;
	private TextView mView_score;

	/**
	 * Stays -1 if the extras cannot be read; sent back unchanged in the result.
	 */
	private int position = -1;
	private Button backBtn = null;

	private ScoreHelper scoreHelper = null;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_info_parent);
		init();
	}

	public void init(){
		backBtn = (Button)findViewById(R.id.sco_inf_back_p);
		mContent = (TextView)findViewById(R.id.tv_score_content);
		mFlowLayout = (FlowLayout)findViewById(R.id.flowlayout);
		mScoreTotal = (TextView)findViewById(R.id.tv_score_total);
		mScoreName = (TextView)findViewById(R.id.tv_score_name);

		backBtn.setOnClickListener(this);

		scoreHelper = new ScoreHelper();
		handler = new ScoreInfoPHandler(this);

		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try{
			// An exception here, such as missing extras, is printed and leaves score and position
			// at their defaults.
			score = (ScoreInfoP)this.getIntent().getExtras().get("score");
			position = this.getIntent().getExtras().getInt("position");
		}catch(Exception e){
			e.printStackTrace();
		}

		if(score != null){
			try{
				mContent.setText(score.getSRNM());
				if(!StringUtil.isEmpty(score.getSRNT())){
					String[] tempString;
					// Entries are comma separated, and each splits at ':' into subject and score:
					// "A:90,B:85" gives two cells, A with 90 and B with 85. An entry with no ':'
					// throws, and the outer catch stops adding the cells after it.
					tempString = score.getSRNT().split(",");
					for(int i = 0; i < tempString.length; i++){
						String[] currentString = tempString[i].split(":");
						String subject = currentString[0];
						// This local shadows the score field inside the loop.
						String score = currentString[1];
						View mView = mInflater.inflate(R.layout.subject_score,null);
						mView_subject = (TextView)mView.findViewById(R.id.subject);
						mView_score = (TextView)mView.findViewById(R.id.score);
						mView_subject.setText(subject);
						mView_score.setText(score);
						mFlowLayout.addView(mView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.sco_inf_back_p:
				Intent intent = new Intent();
				// Reports "1" only when the record is confirmed, including a confirmation made on
				// this screen, so the caller can update the item at position.
				if(score.getSIGN().equals("1")){
					intent.putExtra("sign","1");// 传个值回去给上一页面
				}else{
					intent.putExtra("sign","0");
				}
				intent.putExtra("position",position);
				setResult(Activity.RESULT_OK,intent);
				finish();
				break;
			default:
				break;
		}
	}

	public void sendSignInfo(){
		// Only sends when the record is not yet confirmed. A reply whose SCRT is "0" counts as
		// success; any other value, an error in the bean or a parse failure leaves result unequal
		// to "0" and gives message 2.
		if(!score.getSIGN().equals("1")){
			scoreHelper.sendScoreSignInfo(score.getSCFD(),new RequestListener<ResponseBean>(){
				@Override
				public void onStart(){}

				@Override
				public void onComplete(ResponseBean bean){
					String result = "";
					if(bean != null && bean.errorMsg.equals("")){
						try{
							result = new JSONObject(bean.json).getString("SCRT");
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					Message msg = handler.obtainMessage();
					if(result.equals("0")){
						msg.what = 1;
						handler.sendMessage(msg);
					}else{
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed(){// 返回键监听
		finish();
	}

	/**
	 * Created in init on the main thread, so the toasts and the SIGN update run there. Message 1
	 * shows success and sets SIGN to "1" so a later back tap reports it; message 2 only shows the
	 * failure.
	 */
	public class ScoreInfoPHandler extends Handler{
		private Context context = null;

		public ScoreInfoPHandler(Context context){
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					Toast.makeText(context,getString(R.string.send_confirm_success),Toast.LENGTH_SHORT).show();
					score.setSIGN("1");// 将本地成绩对象中信息置为1
					break;
				case 2:
					Toast.makeText(context,getString(R.string.send_confirm_fail),Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
