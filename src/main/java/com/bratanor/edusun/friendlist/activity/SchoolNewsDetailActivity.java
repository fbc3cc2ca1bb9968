/*
 * Shows one news item's web page in a WebView and lets the user send a collect request for it.
 * onCreate reads the URL and source from the intent and the user name and head URL from
 * StaticData. initView remaps the source code, and init loads the page only if the network check
 * passes. getCollectData sends an async request whose outcome is posted to handler as 0, 1 or 2,
 * which handler shows as a toast. isCurrent records whether the user has followed a link away from
 * the original page, so that the back key can reload it.
 */
package com.bratanor.edusun.friendlist.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.httpclient.GetCollectDataHelper;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.NetworkCheck;
import com.bratanor.widget.ProgressWebView;

public class SchoolNewsDetailActivity extends BaseActivity implements View.OnClickListener
{
	//设置webView
	private ProgressWebView webView;
	//菜单返回按钮
	private ImageButton back;
	//菜单Title
	private TextView title;
	//请求的网址
	private String webUrl = null;
	//源
	private String source = null;
	//webView响应状态
	private boolean isCurrent = true;
	//异步加载的状态条
	private RelativeLayout pb;
	
	private HttpFactory mHttpFactory;
	private String returnMsg;
	//收藏按钮
	private Button publish;
	//登录用户信息
	private String userName;
	private String headUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news_detail);
		
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("DetailURL");
		
		source = intent.getStringExtra("source");
		
		userName = StaticData.getInstance().getUserName();
		headUrl = StaticData.getInstance().getHeadUrl();
		
		title = (TextView) findViewById(R.id.actionBarTitle);
		pb = (RelativeLayout) findViewById(R.id.status1);
		webView = (ProgressWebView) findViewById(R.id.webView);
		back = (ImageButton) findViewById(R.id.back1);
		publish = (Button) findViewById(R.id.publish);
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		
		initView();
		
		// Without a network, init never runs, so no page loads and the back key listener is never
		// attached.
		if (!NetworkCheck.checkNetwork(EduSunApp.context))
		{
			Toast.makeText(this, "网络链接失败,请连接网络", Toast.LENGTH_SHORT).show();
		}
		else
		{
			init();
		}
	}

	private void initView() 
	{
		// List-side codes 0, 1 and 2 become 5, 4 and 6, and codes already in 4 to 6 are kept; the
		// result is what a collect request sends. The collect button is hidden for all six codes,
		// so it stays visible only for other values.
		if("0".equals(source))
		{
			source = "5";
			publish.setVisibility(View.GONE);
		}
		else if("1".equals(source))
		{
			source = "4";
			publish.setVisibility(View.GONE);
		}
		else if ("2".equals(source))
		{
			source = "6";
			publish.setVisibility(View.GONE);
		}
		else if ("4".equals(source))
		{
			publish.setVisibility(View.GONE);
		}
		else if ("5".equals(source))
		{

			publish.setVisibility(View.GONE);
		}
		else if ("6".equals(source))
		{
			publish.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.publish:
			// The page URL is sent as the content, with a fixed type of "2".
			getCollectData(source,userName,headUrl,webUrl,"2");
			break;
		case R.id.back1:
			finish();
			break;
		}
	}
	
	protected void getCollectData(String source,String userName,String headUrl,String content,String ctType)
	{
		GetCollectDataHelper param = new GetCollectDataHelper(source,userName,headUrl,content,ctType);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
				
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				returnMsg = bean.errorMsg;
				// Success is decided by the error message text matching "请求成功"; only then is the
				// payload parsed, and a status of "0" counts as collected.
				if (returnMsg.equals("请求成功"))
				{
					String str = JsonUtil.getDeleteStatus(bean.success);
					if ("0".equals(str))
					{
						handler.sendEmptyMessage(0);
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
				else
				{
					handler.sendEmptyMessage(2);
				}
			}
		};
		//发起网络请求
		mHttpFactory.getTrendsDataHelper().asyncCollectData(mHttpFactory.getPool(), param, listener);
	}
	
	/**
	 * Runs on the main thread and turns the result codes into toasts; code 2 shows the server
	 * message saved in returnMsg.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Toast.makeText(SchoolNewsDetailActivity.this, "收藏成功", 1000).show();
				break;
			case 1:
				Toast.makeText(SchoolNewsDetailActivity.this, "收藏失败...", 1000).show();
				break;
			case 2:
				Toast.makeText(SchoolNewsDetailActivity.this, returnMsg, 1000).show();
				break;
			}
		};
	};
	
	
	private void init()
	{
		isCurrent = true;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(webUrl);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				isCurrent = false;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The overlay shown in onPageStarted is hidden again when the page finishes or
				// fails.
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(SchoolNewsDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				pb.setVisibility(View.VISIBLE);
			};

		});

		webView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Away from the original page, back calls init again, which reloads webUrl rather
				// than stepping through history. On the original page it returns false, so the
				// activity handles back as usual.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && !isCurrent)
				{
					init();
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

}
