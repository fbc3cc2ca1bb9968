/*
 * Form for adding a child: save checks the name and sends the name and gender to the server. The
 * reply's status becomes a handler message on the main thread. Status 0 stores the new child in
 * the local database under the current user and passes it to the callback; the other codes show a
 * toast. The name and gender fields carry the submitted values from save to the handler.
 */
package com.bratanor.edusun.addclass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.addclass.model.StudentBean;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddStudentFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AddStudentFragment.class.getSimpleName();

    private Button mBack;
    private Button mSave;
    private EditText mName;
    private RadioGroup mGender;

    /**
     * Filled from the form in save and read by the handler when the reply arrives, because the
     * reply carries only the new child's id.
     */
    private String name;
    private String gender;

    private Callback mCallback;


    /**
     * Message codes: -1 carries the server's error text, 0 carries the new child's id, and 1 to 3
     * select fixed error toasts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Left before the reply: no toast or keyboard, but a student the server added is
            // still saved locally.
            if (getActivity() == null && msg.what != 0) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // 更新本地数据
                    String id = msg.obj.toString();
                    ChInfo info = new ChInfo();
                    info.setId(id);
                    info.setRealName(name);
                    info.setGender(gender);
                    // Stored under the logged-in user's id before any screen check, so the local
                    // record matches the server even after the screen is gone.
                    DbUtil.getInstance().addStudent(StaticData.getInstance()
                            .getUserID(), info);
                    if (getActivity() == null) {
                        break;
                    }

                    // The keyboard is hidden before the callback pops this fragment.
                    hideImm();

                    if (mCallback != null) {
                        mCallback.save(info);
                    }
                    break;
                case 1:
                    Toast.makeText(getActivity(),
                            R.string.error_请求参数错误, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(getActivity(),
                            R.string.已存在相同名字的孩子, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:
                    Toast.makeText(getActivity(),
                            R.string.孩子数量不能大于5个, Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Same pattern as the other fragments: returns null if the base class factory throws, and
     * stores the callback through setCallback otherwise.
     */
    public static AddStudentFragment newInstance(Callback callback) {
        AddStudentFragment fragment = null;
        try {
            fragment = newInstance(null, AddStudentFragment.class);
            fragment.setCallback(callback);
        } catch (Exception ignored) {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addclass_add_student_fragment, container, false);

        mBack = (Button) view.findViewById(R.id.backButton);
        mBack.setOnClickListener(this);

        mSave = (Button) view.findViewById(R.id.saveButton);
        mSave.setOnClickListener(this);

        mName = (EditText) view.findViewById(R.id.name);

        mGender = (RadioGroup) view.findViewById(R.id.gender);


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                hideImm();

                if (mCallback != null) {
                    mCallback.back();
                }
                break;
            case R.id.saveButton:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        name = mName.getText().toString();

        // An empty name stops here with a toast and sends no request.
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.请填上学生姓名, Toast.LENGTH_SHORT)
                    .show();
        } else {
            final Map<String, String> param = new HashMap<String, String>();
            param.put("CNM", name);
            // The female button gives "1"; any other state, including no button checked, gives
            // "0".
            if (R.id.female == mGender.getCheckedRadioButtonId()) {
                gender = "1";
            } else {
                gender = "0";
            }
            param.put("CGD", gender);

            RequestListener<ResponseBean> editListener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                    LogUtil.d(TAG, "请求添加学生开始...");
                }

                @Override
                public void onComplete(ResponseBean checkNick) {
                    LogUtil.d(TAG, "请求添加学生结束...");
                    Message msg = null;
                    // Same success test as the class lookup: the quoted success marker must appear
                    // in ret after its first character.
                    if (null != checkNick.ret && checkNick.ret.indexOf("\"请求成功\"") > 0) {
                        List<StudentBean> students = checkNick.resolveToListByGson(checkNick.success, StudentBean.class);
                        // An empty result list is treated the same as status 1, a parameter error.
                        if (ListUtils.isEmpty(students)) {
                            msg = handler.obtainMessage(1);
                        } else {
                            // Only the first entry's STA is read; for example, STA "2" yields
                            // message 2 and the duplicate-name toast.
                            if ("0".equals(students.get(0).STA)) {
                                msg = handler.obtainMessage(0, students.get(0).CID);
                            } else if ("1"
                                    .equals(students.get(0).STA)) {
                                msg = handler.obtainMessage(1);
                            } else if ("2"
                                    .equals(students.get(0).STA)) {
                                msg = handler.obtainMessage(2);
                            } else if ("3"
                                    .equals(students.get(0).STA)) {
                                msg = handler.obtainMessage(3);
                            }
                        }

                    } else {
                        // On a failed request the server's errorMsg is sent as the message object
                        // and shown as the toast text.
                        msg = handler.obtainMessage(-1, checkNick.errorMsg);
                    }
                    msg.sendToTarget();
                }

            };

            // The reply arrives in onComplete above, which passes it to the handler.
            EduSunApp.getInstance().mHttpFactory.helper(param, editListener, "EDU1109");


        }
    }

    /**
     * Needs an attached activity, because the input service is looked up through it; it uses the
     * name field's window token.
     */
    private void hideImm() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Implemented by the host activity; save receives the child exactly as it was stored locally.
     */
    public interface Callback {
        void back();

        void save(ChInfo info);
    }
}
