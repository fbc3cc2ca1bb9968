/*
 * Shows the users whose ids arrive in the "unatschoolid" extra, loaded one by one from the local
 * database, and lets the user send a roll-call record for the SAGRNPesp passed as "mSagrn".
 * Sending goes through StudentAttendanceHelper on the shared pool; its callbacks run on the pool
 * thread and post codes 0, 1 and 2 to the handler, which shows the loading dialog, reports
 * failure, or dismisses it on the UI thread. Every exit returns mSagrn as the result, with HS "1"
 * after a successful send and "0" when the user backs out.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.SAGRNPesp;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 生成考勤_显示获取数据列表
 */
public class StudentAttendanceGetListActivity extends ActivityGroup implements View.OnClickListener {

    private Button mSaglAttBtn, mSaglBackBtn;
    private ListView lView;
    private Context mContext;
    private StudentAttendanceGetListAdapter mGetListAdapter;
    private SAGRNPesp mSagrn;
    private List<UserInfo> getUserInfoTemp;
    private HttpFactory mHttpFactory;
    private ImageLoader imageLoader;
    /**
     * Error text of the last response; an empty string means the request itself succeeded and the
     * JSON body can be parsed.
     */
    private String returnMsg;
    private LoadingDialog mLoadingDialog = null;
    private ArrayList<String> unid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_attendance_getlist);
        mContext = this;
        imageLoader = new ImageLoader(mContext, 6);
        mHttpFactory = EduSunApp.getInstance().mHttpFactory;

        mSagrn = (SAGRNPesp) getIntent().getSerializableExtra("mSagrn");
        unid = getIntent().getStringArrayListExtra("unatschoolid");

        getUserInfoTemp = new ArrayList<UserInfo>();
        // Without the extra, initView never runs, so the list gets no adapter and neither button
        // gets a listener.
        if (unid != null) {
            for (int i = 0; i < unid.size(); i++) {
                // Rows keep the order of the ids in the extra.
                UserInfo u = DbUtil.getDatabase(this, "").getUserInfoById(unid.get(i));
                getUserInfoTemp.add(u);
            }
            initView();
        }
    }

    private void initView() {
        mSaglBackBtn = (Button) findViewById(R.id.attend_getlist_head_back_btn);
        mSaglAttBtn = (Button) findViewById(R.id.attend_getlist_head_right_send_btn);
        lView = (ListView) findViewById(R.id.attend_getlist_bottom_listview);
        // The adapter holds this same list object, so clearing getUserInfoTemp later also empties
        // what the adapter shows.
        mGetListAdapter = new StudentAttendanceGetListAdapter(mContext, getUserInfoTemp, imageLoader);
        lView.setAdapter(mGetListAdapter);

        mSaglBackBtn.setOnClickListener(this);
        mSaglAttBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.attend_getlist_head_back_btn:
            if (getUserInfoTemp != null) {
                getUserInfoTemp.clear();
            }

            Intent intentTemp = new Intent();
            Bundle bunderTemp = new Bundle();
            // The caller receives mSagrn with HS "0" on this path, versus "1" after a successful
            // send.
            mSagrn.setHS("0");
            bunderTemp.putSerializable("mSagrn", mSagrn);
            intentTemp.putExtras(bunderTemp);
            setResult(RESULT_OK, intentTemp);
            finish();
            break;

        case R.id.attend_getlist_head_right_send_btn:
            sendStudentAttend();
            break;
        }
    }

    // 点击回退时，清空List<UserInfo>对象
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // getUserInfoTemp is created before the unid check, so it is never null here even when
            // no ids were passed.
            getUserInfoTemp.clear();
            Intent intentTemp = new Intent();
            Bundle bunderTemp = new Bundle();
            mSagrn.setHS("0");
            bunderTemp.putSerializable("mSagrn", mSagrn);
            intentTemp.putExtras(bunderTemp);
            setResult(RESULT_OK, intentTemp);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 发送点名记录
    public void sendStudentAttend() {
        // The request carries mSagrn's ID with a second argument of 0 and is sent as request code
        // EDU8006 by the helper.
        StudentGetListRequestParam param = new StudentGetListRequestParam(mSagrn.getID(), 0);
        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
                // onStart runs on the pool thread, so the dialog is shown by posting to the
                // handler rather than touched directly.
                handler.sendEmptyMessage(0);// 处理等待
            }

            @Override
            public void onComplete(ResponseBean bean) {
                returnMsg = bean.errorMsg;
                // Success needs both an empty errorMsg and a STATUS field equal to "0"; a non-zero
                // status, a JSON parse error and a transport error all end in the same failure
                // toast.
                if (returnMsg.equals("")) {
                    String strJson = bean.json;
                    try {
                        JSONObject job = new JSONObject(strJson);
                        if (job.getString("STATUS").equals("0")) {
                            // The dismiss is posted before setResult and finish, which here are
                            // called from the pool thread.
                            handler.sendEmptyMessage(2);// 解析结果显示

                            Intent intentTemp = new Intent();
                            Bundle bunderTemp = new Bundle();
                            mSagrn.setHS("1");
                            bunderTemp.putSerializable("mSagrn", mSagrn);
                            intentTemp.putExtras(bunderTemp);
                            setResult(RESULT_OK, intentTemp);
                            finish();
                        } else {
                            handler.sendEmptyMessage(1);// 解析结果显示
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(1);// 解析结果显示
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(1);// 解析结果显示
                }
            }
        };
        mHttpFactory.getStudentAttendanceHelper().asyncSendStudentAttendanceRequestParam(mHttpFactory.getPool(),
                param, requestListener);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread for all codes. 0 shows the dialog, 1 dismisses it and toasts the failure, 2 only
     * dismisses it.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 0:// 处理请求等待
                // The dialog is built once and reused for later sends.
                if (mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext, "正在发送...");
                mLoadingDialog.show();
                break;

            case 1:// 消息结果显示
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(mContext, "发送点名记录失败", Toast.LENGTH_LONG).show();
                break;

            case 2:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The loader's cache is cleared and the reference dropped so it does not outlive the
        // activity.
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }
}
