/*
 * Shows one exam's score report in a WebView. onCreate builds the report URL from the ids passed
 * by the list screen plus the server address and user data from StaticData. init loads it only if
 * the network check passes; otherwise a toast is shown and the page stays blank. The WebView
 * client toggles the loading overlay and tracks whether the user has left the first page, and the
 * key listener uses that to make Back return to the report.
 */
package com.bratanor.edusun.main.score;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.util.CustomToast;
import com.bratanor.util.NetworkCheck;
import com.bratanor.widget.ProgressWebView;

public class ScoreResultDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private RelativeLayout pb;
	private ProgressWebView webView;
	private String webUrl;
	private String classID;
	private String examID;
	private String schoolID;
	/**
	 * True while the WebView shows the report itself; set false once a link inside it is followed.
	 */
	private boolean isCurrent;

	public ScoreResultDetailActivity() {
		webUrl = null;
		isCurrent = true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_result_detail);
		Intent intent = getIntent();
		// These keys match the extras the list screen puts on its Intent; a missing extra is null
		// and is appended as the text "null" in the URL.
		examID = intent.getStringExtra("examID");
		classID = intent.getStringExtra("classID");
		schoolID = intent.getStringExtra("schoolID");
		webUrl = (new StringBuilder("http://"))
				.append(StaticData.getInstance().GetWSIP())
				.append(":")
				.append(StaticData.getInstance().GetWSPT())
				.append("/")
				.append(StaticData.getInstance().GetWSSP())
				.append("/score!findExamistByID2?examVo.ID=")
				.append(examID)
				.append("&examVo.CLASSID=")
				.append(classID)
				.append("&examVo.SCHOOID=")
				.append(schoolID)
				.append("&scoreUser.id=")
				.append(StaticData.getInstance().getUserID())
				.append("&scoreUser.roleType=")
				.append(StaticData.getInstance().getRoleType()).toString();
		System.out.println(webUrl);
		title = (TextView) findViewById(R.id.actionBarTitle);
		pb = (RelativeLayout) findViewById(R.id.status1);
		webView = (ProgressWebView) findViewById(R.id.webView);
		back = (ImageButton) findViewById(R.id.back1);
		back.setOnClickListener(this);
		// When offline, init is skipped entirely, so no client or key listener is installed.
		if (!NetworkCheck.checkNetwork(EduSunApp.context))
			CustomToast.showToast(this, "\u7F51\u7EDC\u4E0D\u53EF\u7528", 0);
		else
			init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back1:
			CustomToast.ToastClose();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Also called by the key listener, so each call reloads webUrl from scratch and installs a
	 * fresh client and key listener.
	 */
	private void init() {
		isCurrent = true;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(webUrl);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {

			// Keeps followed links inside this WebView and flags that the report is no longer the
			// current page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isCurrent = false;
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				CustomToast.showToast(ScoreResultDetailActivity.this,
						"\u52A0\u8F7D\u5931\u8D25", 0);
				pb.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb.setVisibility(View.VISIBLE);
			}

		});
		webView.setOnKeyListener(new android.view.View.OnKeyListener() {

			// Action 0 is the key-down event, so one press reloads once. When the report is
			// already current, the event is not consumed and Back reaches the activity, which
			// closes it.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isTouch = false;
				if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_BACK
						&& !isCurrent) {
					init();
					isTouch = true;
				}
				return isTouch;
			}
		});
	}
}
