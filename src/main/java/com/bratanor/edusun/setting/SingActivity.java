/*
 * Lets the user edit a personal signature of at most 30 characters and send it to the server.
 * onCreate passes a main-thread Handler into a UserInfoHelper and loads the current user from the
 * local database. A TextWatcher keeps a remaining-characters counter in step with typing. The send
 * button shows a loading dialog and hands the text to UserInfoHelper.changeUserSign. Its result
 * comes back as a Message to the handler, which closes the dialog and, on success, stores the
 * signature locally and returns it to the caller. Leaving with non-empty text asks for
 * confirmation first.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.UserInfo;

/**
 * 描述：修改签名
 * <p/>
 */
public class SingActivity extends BaseActivity {

    /**
     * Current user record, read from the local database by the id held in StaticData; it is
     * updated and written back only when the server accepts the new signature.
     */
    private UserInfo user;
    private TextView tv_num;
    /**
     * Character limit for the signature; the counter always shows num minus the current text
     * length.
     */
    private int num = 30;
    private Button btn_send;
    private EditText tv_content;//签名内容
    private LoadingDialog mLoadingDialog = null;   //消息框
    private UserInfoHelper userInfoHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing);
        // The handler field is initialized before onCreate runs, so the helper receives a live
        // Handler whose handleMessage below gets every result of the request.
        userInfoHelper = new UserInfoHelper(handler);
        user = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
        initUI();
    }

    private void initUI() {
        findViewById(R.id.sing_btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditTip();
            }
        });
        btn_send = (Button) findViewById(R.id.sing_btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSing();
            }
        });

        tv_num = (TextView) findViewById(R.id.sing_tv_num);
        tv_content = (EditText) findViewById(R.id.sing_edit_content);
        // A null or empty stored signature leaves the edit field and counter with their layout
        // contents; otherwise the text is prefilled and, for a 12-character signature, the counter
        // shows 30 - 12 = 18.
        if (user.getSignature() == null || user.getSignature().equals("")) {
        } else {
            tv_content.setText(user.getSignature());
            tv_num.setText((num - user.getSignature().length()) + "");
        }
        tv_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a reference to the text as it stood before the edit; afterTextChanged uses
                // it to decide whether the limit was passed.
                temp = s;
            }

            // 更新剩余字数，超出上限时删除刚输入的字符
            @Override
            public void afterTextChanged(Editable s) {
                // The count is taken before any trim; setText below fires this watcher again,
                // which recomputes it for the trimmed text.
                int number = num - s.length();
                tv_num.setText(number + "");
                selectionStart = tv_content.getSelectionStart();
                selectionEnd = tv_content.getSelectionEnd();
                // When the text is longer than num, the character just before the cursor (the one
                // just typed) is deleted, and the text is set back into the field with the cursor
                // placed again.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    tv_content.setText(s);
                    tv_content.setSelection(tempSelection);
                }

            }
        });

    }

    /**
     * True when the char lies in the range U+4E00 to U+9FBB of the CJK Unified Ideographs block.
     */
    public boolean checkChar(char oneChar) {
        return (oneChar >= '\u4e00' && oneChar <= '\u9fbb');
    }

    /**
     * Empty text is refused with a toast; otherwise one loading dialog is created once, reused
     * across sends, and shown while the request runs. The outcome arrives in handler.
     */
    private void sendSing() {
        String content = tv_content.getText().toString();
        if (StringUtil.isEmpty(content)) {
            ToastUtil.makeText(this, "签名不能为空哦！", Toast.LENGTH_SHORT).show();
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.main_send));
            }
            mLoadingDialog.show();
            userInfoHelper.changeUserSign(content);
        }
    }

    /**
     * An empty field closes the screen at once; with text present a non-cancelable confirm dialog
     * appears, and the screen finishes only on OK, so typed text is not dropped by a single tap.
     */
    private void showEditTip() {
        if (!StringUtil.isEmpty(tv_content.getText().toString())) {
            new ConfirmDialog(this).setTitle("提示").setContent(getString(R.string.edit_content)).setConfirm_cancel("取消").setConfirm_ok("确定")
                    .setCancelables(false).setCancelListener(null).setOkListener(new ConfirmDialog.ConfirmOkListener() {

                @Override
                public void onConfirmOkClick() {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the return button.
        showEditTip();
    }


    /**
     * Created on the main thread, so results posted from UserInfoHelper's callbacks are handled
     * there; msg.what carries UserInfoHelper's result codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UserInfoHelper.SET_INFOMSG_SUCCESS:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // The signature saved locally and returned under the extra sing is read from
                    // the edit field at this moment, not taken from the string that was sent.
                    user.setSignature(tv_content.getText().toString());
                    DbUtil.getInstance().updateUserInfo(user);
                    Toast.makeText(SingActivity.this, "修改签名成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("sing",tv_content.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case UserInfoHelper.SET_INFOMSG_FAIL:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(SingActivity.this, "修改签名失败..", Toast.LENGTH_SHORT).show();
                    break;
                // For MSG_OTHER the helper puts the request's error text in msg.obj, which is
                // shown as is.
                case UserInfoHelper.MSG_OTHER:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(SingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing, so it does not outlive the activity
        // window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }
}
