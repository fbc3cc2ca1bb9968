/*
 * Lets the user type a class code, looks the class up with request "EDU0304" and hands the first
 * match to the host through Callback.next. onCreateView wires the back and next buttons,
 * onActivityCreated focuses the code field and raises the keyboard, and a tap on next calls
 * search. The request listener turns the reply into a Message whose what is -1 (error text), 0
 * (class found) or 1 (no class), and the handler on the main looper acts on it, so toasts and
 * callbacks run on the main thread. Going back and finding a class both hide the keyboard before
 * the host is told.
 */
package com.bratanor.edusun.addclass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.KeyboardHelper;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchClassByCodeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SearchClassByCodeFragment.class.getSimpleName();

    /**
     * Host that receives back and next; it is set only by the constructor and is null-checked
     * before each use.
     */
    private Callback mCallback;

    private Button mBack;
    private Button mNext;

    private EditText mCodeEditText;

    public SearchClassByCodeFragment(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addclass_search_class_by_code_fragment, container, false);
        mBack = (Button) view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mNext = (Button) view.findViewById(R.id.next);
        mNext.setOnClickListener(this);

        mCodeEditText = (EditText) view.findViewById(R.id.codeEditText);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is requested before showImm so the keyboard attaches to the code field; the views
        // already exist because onCreateView runs before this callback.
        mCodeEditText.requestFocus();
        KeyboardHelper.showImm(mCodeEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is hidden while mCodeEditText is still attached, and only then does
                // the host take over navigation.
                hideImm();
                if (mCallback != null) {
                    mCallback.back();
                }
                break;

            case R.id.next:
                search(mCodeEditText.getText().toString());
                break;

            default:
                break;
        }
    }

    private void search(String code) {
        // When StringUtil.isEmpty rejects the text, no request is sent and the field is just
        // cleared.
        if (StringUtil.isEmpty(code)) {
            mCodeEditText.setText(null);

        } else {
            // 设置请求参数
            Map<String, String> param = new HashMap<>();
            // The typed text is sent under CLSID exactly as entered, with no trimming or other
            // checks.
            param.put("CLSID", code);

            // 设置请求消息的监听
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
                @Override
                public void onStart() {
                    LogUtil.d(TAG, "请求班级详情开始...");
                }

                @Override
                public void onComplete(final ResponseBean bean) {
                    LogUtil.d(TAG, "请求班级详情结束...");
                    Message msg;
                    // A reply counts as successful only when ret contains the quoted success
                    // marker at an index above 0; a null ret or any other reply takes the error
                    // branch and carries errorMsg.
                    if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                        List<SchoolClassInfo> list = bean.resolveToListByGson(bean.success, SchoolClassInfo.class);
                        // Only the first class of a non-empty list is used; an empty or missing
                        // list becomes what 1, which shows the not-found toast.
                        if (!ListUtils.isEmpty(list)) {
                            msg = handler.obtainMessage(0);
                            msg.obj = list.get(0);
                        } else {
                            msg = handler.obtainMessage(1);
                        }
                    } else {
                        msg = handler.obtainMessage(-1, bean.errorMsg);
                    }
                    // The message is delivered to handler, so the result is handled on the main
                    // thread whatever thread calls onComplete.
                    msg.sendToTarget();
                }
            };

            // 发起请求
            EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU0304");
        }
    }

    private void hideImm() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCodeEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface Callback {
        void back();

        void next(SchoolClassInfo schoolClassInfo);
    }

    /**
     * Main-looper handler that turns request outcomes into UI work: -1 shows the error text, 0
     * passes the class on and 1 reports no match.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has left its activity; with no activity
            // there is no context for a toast or keyboard, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    SchoolClassInfo info = (SchoolClassInfo) msg.obj;
                    // The keyboard is hidden before next is called so it does not stay up over
                    // whatever the host shows next.
                    hideImm();
                    if (mCallback != null) {
                        mCallback.next(info);
                    }
                    break;

                case 1:
                    Toast.makeText(getActivity(), R.string.error_找不到对应班级, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
