/*
 * Sends free-text feedback. The submit button builds TITLE and CONTENT parameters and posts them
 * through the application's HttpFactory under the request code EDU2008. The listener only logs
 * when the request starts. On completion it chooses between a success text and the
 * connection-failure string, closes the screen on success, and hands the text to a Handler on the
 * main Looper so that the toast is shown on the main thread.
 */
package com.bratanor.edusun.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.SAGRPesp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back;
    private Button mSubmit;
    private EditText mFeedBack;

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        intUI();
    }

    private void intUI() {
        btn_back = (Button) findViewById(R.id.setting_feedback_btn_return);
        btn_back.setOnClickListener(this);

        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mFeedBack = (EditText) findViewById(R.id.feedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_feedback_btn_return: //返回
                finish();
                break;
            case R.id.submit://提交反馈
                // Nothing is sent, and no toast is shown, when StringUtil.isEmpty reports the text
                // as empty.
                if (!StringUtil.isEmpty(mFeedBack.getText().toString())){
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("TITLE", "Android反馈");
                    param.put("CONTENT", mFeedBack.getText().toString());

                    RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
                        @Override
                        public void onStart() {
                            LogUtil.i(TAG,"提交反馈开始...");
                        }

                        @Override
                        public void onComplete(ResponseBean bean) {
                            LogUtil.i(TAG,"提交反馈结束...");

                            // Starts as the connection-failure text and changes only when every
                            // check below passes.
                            String resultMsg = getString(R.string.connectFail);
                            String returnMsg = bean.errorMsg;


                            // Success needs three things in turn: errorMsg equal to the success
                            // text, a non-empty parsed list, and STATUS "0" in its first element.
                            // A failure at any step keeps the default message.
                            if ("请求成功".equals(returnMsg)) {
                                List<SAGRPesp> result = bean.resolveToListByGson(
                                        bean.success, SAGRPesp.class);
                                if (!ListUtils.isEmpty(result)) {
                                    String status = result.get(0).getSTATUS();
                                    if ("0".equals(status)) {
                                        resultMsg = "反馈成功";
                                        // Closes the screen before the toast is posted; the toast
                                        // uses the application context, which stays valid after
                                        // finish.
                                        finish();
                                    }
                                }
                            }
                            // A new Handler bound to the main Looper carries the message, so the
                            // toast runs on the main thread whichever thread calls onComplete. It
                            // handles only code 200, with the text in msg.obj.
                            Message msg = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 200:
                                            Toast.makeText(FeedbackActivity.this.getApplication(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            super.handleMessage(msg);
                                            break;
                                    }
                                }
                            }.obtainMessage(200,resultMsg);
                            msg.sendToTarget();
                        }
                    };
                    // Passes the request code "EDU2008" and the parameters to the shared factory's
                    // helper; the reply is handled only by the listener above.
                    EduSunApp.getInstance().mHttpFactory.helper(param,listener,"EDU2008");

                }
                break;
        }
    }


}
