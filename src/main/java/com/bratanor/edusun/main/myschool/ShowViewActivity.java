/*
 * Shows a web page in an embedded WebView, taking the address from the "url" extra. A small
 * progress bar stays visible until loading reaches 100. Back first walks the page history and only
 * then closes the screen. The WebView is destroyed along with the activity.
 */
package com.bratanor.edusun.main.myschool;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

/**
 * 我的学校首页滚动图片的详情：用网页打开图片所带的链接("url")
 */
public class ShowViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_view);

        Button btn_return = (Button) findViewById(R.id.show_view_btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pb = (ProgressBar) findViewById(R.id.show_view_pgbar);
        webView = (WebView) findViewById(R.id.show_view_webview);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100, so the bar hides only when the
                // page is fully loaded.
                pb.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // A missing or blank extra shows a toast and leaves the page empty; the return button
        // still closes the screen.
        if (url == null || url.trim().length() == 0) {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return;
        }
        url = url.trim();
        // A bare address such as "www.a.cn/x" is opened over http.
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Pages opened inside the WebView are stepped back one at a time before the activity is
        // finished.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
