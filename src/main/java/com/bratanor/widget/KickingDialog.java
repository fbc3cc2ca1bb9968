/*
 * Shows a full-screen prompt with two buttons after the account is logged in elsewhere, and acts
 * on the user's choice. Both buttons store the current time under "outTime" and then finish this
 * activity. The back button also deletes static data, turns off auto-login, brings MainActivity
 * forward with a kick flag, and closes XMPP and stops its service. The reconnect button only
 * starts the XMPP service again.
 */
package com.bratanor.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratanor.data.DataCache;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.util.SharePreferenceUtil;

/**
 * 账号在其它地方登录被踢下线时显示的对话框
 */
public class KickingDialog extends Activity implements View.OnClickListener {

    private Button confirm_cancel, confirm_ok;
    private TextView confirm_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kicking);
        // initViews must run after setContentView, because findViewById looks up ids in the layout
        // just inflated.
        initViews();
    }

    private void initViews() {
        confirm_content = (TextView) findViewById(R.id.confirm_content);
        confirm_content.setText("您的账号在其它地方登录,如非本人操作,请注意帐号安全!");
        confirm_cancel = (Button) findViewById(R.id.confirm_cancel);
        confirm_ok = (Button) findViewById(R.id.confirm_ok);
        confirm_cancel.setText("返回");
        confirm_ok.setText("重连");
        confirm_cancel.setOnClickListener(this);
        confirm_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_cancel:
                // The time is stored as epoch milliseconds in decimal text, and both branches
                // record it the same way.
                String outTime = String.valueOf(System.currentTimeMillis());
                DataCache.putCache(getApplicationContext(), "outTime", outTime);
                EduSunApp.getInstance().deleteStaticDataFile();
                //修改自动登录的状态
                SharePreferenceUtil spUtil = new SharePreferenceUtil(getApplicationContext(), "UserLoginCon");
                spUtil.setIsAutoLogin(false);
                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing MainActivity are
                // finished. kickExtra set to true lets MainActivity tell this entry apart from a
                // normal launch.
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.putExtra("kickExtra", true);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                //关闭Xmpp服务
                XmppService.xmppClose();
                // The same getIntent(false) intent is used to start the service in the reconnect
                // branch, so both branches address one service.
                stopService(XmppService.getIntent(false));
                finish();
                break;
            case R.id.confirm_ok:
                String outTime2 = String.valueOf(System.currentTimeMillis());
                DataCache.putCache(this, "outTime", outTime2);
                // Reconnecting leaves auto-login and the cached data untouched and only restarts
                // the service.
                startService(XmppService.getIntent(false));
                finish();
                break;
        }
    }

}
