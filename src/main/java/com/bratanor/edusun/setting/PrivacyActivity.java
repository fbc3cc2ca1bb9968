/*
 * Shows a web page with a header. The "title" extra sets the header text when present, and the
 * "flag" extra supplies the URL to load. A progress bar tracks loading until it reaches 100. The
 * system back key walks the WebView history before closing, and onDestroy releases the WebView.
 */
package com.bratanor.edusun.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

/**
 * 隐私与政策、功能与介绍：标题取"title"，网页地址取"flag"
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener
{
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		Button btn_back = (Button) findViewById(R.id.privacy_btn_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.privacy_tv_title);
		progressBar = (ProgressBar) findViewById(R.id.privacy_progress);
		webView = (WebView) findViewById(R.id.privacy_webview);

		String title = getIntent().getStringExtra("title");
		// Without a title extra, the layout's default text stays.
		if (title != null)
		{
			tv_title.setText(title);
		}
		// Links inside the page stay in this WebView instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressBar.setProgress(newProgress);
				// Hidden at 100 and shown again when a new page starts loading below 100.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = getIntent().getStringExtra("flag");
		// A missing or empty "flag" leaves the WebView blank.
		if (url != null && url.length() > 0)
		{
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.privacy_btn_back)
		{
			// The header's back button closes the screen at once, without walking the page
			// history.
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back walks the page history first, like a browser.
		if (webView.canGoBack())
		{
			webView.goBack();
		} else
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		webView.destroy();
		super.onDestroy();
	}
}
