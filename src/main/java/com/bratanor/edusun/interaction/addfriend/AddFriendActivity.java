/*
 * Shows the add-friend entry screen: the back button closes it, the search row opens
 * SearchFriendActivity and the scan row opens CaptureActivity, all routed through the single
 * onClick switch.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.setting.scan_qr_code.CaptureActivity;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mSearch; // 搜索
    private RelativeLayout mScanQr; // 二维码识别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfriend_activity);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        Button mBackButton = (Button) findViewById(R.id.back);
        mBackButton.setOnClickListener(this);
    }

    private void initView() {
        mSearch = (RelativeLayout) findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        mScanQr = (RelativeLayout) findViewById(R.id.scan);
        mScanQr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registers this activity as its listener, so the view id alone picks
        // the action; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search: {
                startActivity(new Intent(this, SearchFriendActivity.class));
            }
            break;
            case R.id.scan: {
                // The scanner receives type as the String "1", not an int, so it has to be read
                // back as a string extra.
                startActivity(new Intent(this, CaptureActivity.class).putExtra("type", "1"));
            }
            break;
        }
    }
}
