/*
 * Runs as an Activity styled as an update prompt. It reads the message, update level and download
 * URL from the launching Intent, then shows the message and a progress bar seeded from the saved
 * download progress. Level "2" takes the forced path, where the back key is closed and cancel
 * exits with result 1; any other level, including a missing one, is optional, and the confirm
 * button cycles between downloading, pausing and installing. Downloading, pausing, cancelling and
 * installing are done by AppUpdateBaseActivity.
 */
package com.bratanor.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.AppUpdateBaseActivity;

public class UpdateDialog extends AppUpdateBaseActivity implements View.OnClickListener {

	private String upUrlStr;
	private ProgressBar progressBar;
	private String contentStr;
	private String levelStr;
	private TextView progressBarCount;
	private Button cancelBtn;
	private Button sureButton;
	private TextView tvTitle;
	private TextView tvContent;
	/**
	 * The Intent's LEVEL extra is compared with this value; a null extra never matches and so
	 * takes the optional path.
	 */
	private static final String  LEVEL = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		
		// This runs before initViewData and initData, because both read the fields it fills.
		initIntentData();
		
		tvTitle = (TextView) findViewById(R.id.confirm_title);
		tvContent = (TextView) findViewById(R.id.confirm_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBarCount = (TextView) findViewById(R.id.progressBarCount);
		cancelBtn = (Button) findViewById(R.id.confirm_cancel);
		sureButton = (Button) findViewById(R.id.confirm_ok);
	
		cancelBtn.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		initViewData();
		initData();
		initProgressBar();
		
	}
	
	private void initProgressBar() {
		progressBar.setMax(100);
		// A loadSchedule() of -1 is shown as 0; e.g. 45 gives a bar at 45 and the label "45%".
		progressBar.setProgress(loadSchedule()==-1? 0:loadSchedule());
		progressBarCount.setText(loadSchedule()==-1?"0%" : loadSchedule() + "%");
		// At 100 the download is complete, so the confirm button offers installation right away.
		if(loadSchedule()==100) {
			sureButton.setText("开始安装");
		}
	}

	private void initData() {
		if(LEVEL.equals(levelStr)){
			closeBackKey();
			
			cancelBtn.setText("退出程序");
		}else{
			openBackKey();
			
			cancelBtn.setText("下次再说");
		}
	}

	private void initIntentData() {
		Intent it = getIntent();
		contentStr = it.getStringExtra("CONTENT");
		levelStr = it.getStringExtra("LEVEL");
		upUrlStr = it.getStringExtra("UPURL");
		Log.i("UpdateDialog",String.valueOf(upUrlStr));
	}

	private void initViewData() {
		tvContent.setText(contentStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_cancel:// 退出程序或下次再说
		      if(LEVEL.equals(levelStr)){//强制更新情形只有退出程序   
					cancelDownLoad();
					// Result code 1 is set only on the forced path, so the launching activity can
					// tell a forced exit from a skip.
					setResult(1);
					finish();
				}else{ //可选更新情形，下次再说
					cancelDownLoad();
					finish();
				}
			break;
		case R.id.confirm_ok:// 下载或安装应用
		      if(LEVEL.equals(levelStr)){//强制安装
		    	  if(loadSchedule()==100){//下载完成后开始安装
		    		  callInstallApk();
		    	  }else if(TextUtils.isEmpty(upUrlStr)||!upUrlStr.startsWith("http")){
	    				Toast.makeText(this, "无效的下载地址", Toast.LENGTH_LONG).show();
		    	   }else{//开始下载，并显示进度
		    		   startDownLoad(upUrlStr,progressBar,progressBarCount,false);//强制更新，不需设置暂停下载按钮	    	       
                  }
		      }else{//可选安装
		    	  int loadStep=loadSchedule();
	    			// Three states: not downloading and unfinished starts the download,
	    			// downloading and unfinished pauses it, and any other case installs.
	    			if(!isDownLoading&&(loadStep!=100)){//初始状态点击后下载
		    			 // The label changes to the pause text before the URL is checked, so it
		    			 // changes even when the address is rejected.
		    			 sureButton.setText("暂停下载");
	    				if(TextUtils.isEmpty(upUrlStr)||!upUrlStr.startsWith("http")){
		    				Toast.makeText(this, "无效的下载地址", Toast.LENGTH_LONG).show();
			    	     }else{
			    	     startDownLoad(upUrlStr,progressBar,progressBarCount,true);	 
			    	     }  	     
	    			}else if(isDownLoading&&(loadStep!=100)){//下载未完成，点击后暂停下载
	    				sureButton.setText("开始下载");
	    				pauseDownLoad();   	
	    		}else{//下载完成点击后执行安装
	    			sureButton.setText("开始安装");
	    			callInstallApk();
	    	   }   
		      }
				break;
		}
	}
}
