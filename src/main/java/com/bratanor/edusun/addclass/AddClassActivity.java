/*
 * Runs the add-class flow inside one container view, swapping fragments as each step's callback
 * fires. With no class id extra, onCreate builds every callback and shows the entry screen. From
 * there, each forward step hides the current fragment, adds the next one and pushes that change on
 * the back stack, so back callbacks only need to pop it. With a class id, it asks the server for
 * that class and, when the first result arrives, the main-thread handler puts the join screen in
 * the container. The fragment fields and fm are shared by all callbacks, so a callback works only
 * after the step that set the fragment it hides has run.
 */
package com.bratanor.edusun.addclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.edusun.model.SchoolInfo;
import com.bratanor.edusun.setting.scan_qr_code.CaptureActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加班级
 */
public class AddClassActivity extends BaseActivity {

    /**
     * Intent extra key; when it is present the activity skips the choice screens and loads that
     * class directly.
     */
    public static final String EXTRA_CLASS_ID = "classId";

    private static final String TAG = AddClassActivity.class.getSimpleName();

    private FragmentManager fm;

    private AddClassFragment mAddClassFragment;
    private SearchClassByCodeFragment mSearchClassByCodeFragment;
    private SearchSchoolFragment mSearchSchoolFragment;
    private SelectClassFragment mSelectClassFragment;
    private CreateClassFragment mCreateClassFragment;
    private JoinClassFragment mJoinClassFragment;
    private CreateClassDoneFragment mCreateClassDoneFragment;
    private AddStudentFragment mAddStudentFragment;

    private SearchClassByCodeFragment.Callback mSearchCodeCallback;
    private AddClassFragment.Callback mAddClassCallback;
    private SearchSchoolFragment.Callback mSearchSchoolCallback;
    private SelectClassFragment.Callback mSelectClassCallback;
    private CreateClassFragment.Callback mCreateClassCallback;
    private JoinClassFragment.Callback mJoinClassCallback;
    private CreateClassDoneFragment.Callback mCreateClassDoneCallback;
    private AddStudentFragment.Callback mAddStudentCallback;

    /**
     * Bound to the main looper so the server reply touches fragments only on the UI thread;
     * message 1 carries the SchoolClassInfo to show, other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply that comes after the screen was closed opens nothing.
                    if (isFinishing()) {
                        break;
                    }
                    SchoolClassInfo classInfo = (SchoolClassInfo) msg.obj;

                    Bundle bundle = new Bundle();
                    // Same "class" key that every path opening the join fragment uses.
                    bundle.putSerializable("class", classInfo);

                    // 跳转到加入班级页面
                    try {
                        mJoinClassFragment = JoinClassFragment.newInstance(bundle, JoinClassFragment.class);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "生成fragment出错", e);
                        return;
                    }

                    mJoinClassFragment.setCallback(mJoinClassCallback);

                    // Assigned here because the class id path in onCreate never sets fm, and the
                    // join screen's addStudent callback later uses this value.
                    fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm
                            .beginTransaction();

                    // Replace with no back stack entry: in the class id path this is the first
                    // screen, and its back callback finishes the activity instead of popping.
                    transaction.replace(R.id.container, mJoinClassFragment);

                    // The reply may come while the screen is in the background, after its state
                    // was saved.
                    transaction.commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addclass_activity);

        // Stays null when there is no intent or no extra, which selects the normal flow below.
        String classId = null;
        if (null != getIntent()) {
            classId = getIntent().getStringExtra(EXTRA_CLASS_ID);
        }

        if (null == classId) {
            // The callbacks must exist before the entry fragment is built, because newInstance
            // stores mAddClassCallback as it is at this moment.
            initCallback();

            fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm
                    .beginTransaction();

            mAddClassFragment = AddClassFragment.newInstance(
                    mAddClassCallback);

            transaction.replace(R.id.container, mAddClassFragment);

            // Not added to the back stack, so this entry screen is the bottom that every later
            // popBackStack returns to.
            transaction.commit();
        } else {
            // Nothing is shown in the container until the server reply reaches the handler.
            initCallback(classId);
        }

    }

    /**
     * 普通初始化
     */
    private void initCallback() {
        // Each callback reads the other callback fields only when the user acts, so it may use one
        // assigned later in this method; for example, toSearchSchool reads mSearchSchoolCallback.
        mAddClassCallback = new AddClassFragment.Callback() {

            /**
             * 搜索学校
             */
            @Override
            public void toSearchSchool() {
                mSearchSchoolFragment = new SearchSchoolFragment(mSearchSchoolCallback);

                FragmentTransaction transaction = fm.beginTransaction();

                // Hiding instead of replacing keeps the entry fragment and its views alive;
                // popping the back stack undoes both the hide and the add in one step.
                transaction.hide(mAddClassFragment);
                transaction.add(R.id.container, mSearchSchoolFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            /**
             * 通过班级码添加
             */
            @Override
            public void toSearchByCode() {
                mSearchClassByCodeFragment = new SearchClassByCodeFragment(mSearchCodeCallback);

                FragmentTransaction transaction = fm.beginTransaction();

                transaction.hide(mAddClassFragment);
                transaction.add(R.id.container, mSearchClassByCodeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void toScanQr() {
                // Scanning runs in a separate activity with type "2", and this activity stays
                // beneath it.
                startActivity(new Intent(AddClassActivity.this, CaptureActivity.class).putExtra(
                        "type", "2"));
            }

            @Override
            public void back() {
                finish();
            }
        };

        // 根据邀请码添加班级
        mSearchCodeCallback = new SearchClassByCodeFragment.Callback() {

            @Override
            public void next(SchoolClassInfo classInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("class", classInfo);

                // 跳转到加入班级页面
                try {
                    mJoinClassFragment = JoinClassFragment.newInstance(bundle, JoinClassFragment.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "生成fragment出错", e);
                    return;
                }

                mJoinClassFragment.setCallback(mJoinClassCallback);

                FragmentTransaction transaction = fm
                        .beginTransaction();

                // The search-by-code screen stays hidden under the join screen, so the join
                // screen's back callback pops back to it.
                transaction.hide(mSearchClassByCodeFragment);
                transaction.add(R.id.container, mJoinClassFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void back() {
                // Pops the transaction that added this screen, removing it and showing the entry
                // screen again.
                fm.popBackStack();
            }
        };

        mSearchSchoolCallback = new SearchSchoolFragment.Callback() {
            @Override
            public void back() {
                fm.popBackStack();
            }

            @Override
            public void select(String schoolId) {
                Bundle bundle = new Bundle();
                // The chosen school's id is passed to the class list under the "schoolId" key.
                bundle.putString("schoolId", schoolId);

                // 跳转到班级选择界面
                try {
                    mSelectClassFragment = SelectClassFragment
                            .newInstance(bundle, SelectClassFragment.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "生成fragment出错", e);
                    return;
                }

                mSelectClassFragment.setCallback(mSelectClassCallback);

                FragmentTransaction transaction = fm
                        .beginTransaction();

                transaction.hide(mSearchSchoolFragment);
                transaction.add(R.id.container, mSelectClassFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };
        // Class selection has two exits: create a new class in the chosen school, or join an
        // existing class; both hide the selection screen so back returns to it.
        mSelectClassCallback = new SelectClassFragment.Callback() {

            @Override
            public void toCreate(SchoolInfo schoolInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("school", schoolInfo);

                // 跳转到创建班级页面
                try {
                    mCreateClassFragment = CreateClassFragment.newInstance(bundle, CreateClassFragment.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "生成fragment出错", e);
                    return;
                }

                mCreateClassFragment.setCallback(mCreateClassCallback);

                FragmentTransaction transaction = fm
                        .beginTransaction();

                transaction.hide(mSelectClassFragment);
                transaction.add(R.id.container, mCreateClassFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void next(SchoolClassInfo classInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("class", classInfo);

                // 跳转到加入班级页面
                try {
                    mJoinClassFragment = JoinClassFragment.newInstance(bundle, JoinClassFragment.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "生成fragment出错", e);
                    return;
                }

                mJoinClassFragment.setCallback(mJoinClassCallback);

                FragmentTransaction transaction = fm
                        .beginTransaction();

                transaction.hide(mSelectClassFragment);
                transaction.add(R.id.container, mJoinClassFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void back() {
                fm.popBackStack();
            }
        };

        // 加入班级
        mJoinClassCallback = new JoinClassFragment.Callback() {

            @Override
            public void back() {
                fm.popBackStack();
            }

            @Override
            public void join() {
                // Joining ends the whole flow, however many screens are on the back stack.
                finish();
            }

            @Override
            public void addStudent() {
                // The callback is set before the transaction, so the new screen can report back or
                // save as soon as it is shown.
                mAddStudentFragment = new AddStudentFragment();
                mAddStudentFragment.setCallback(mAddStudentCallback);

                FragmentTransaction transaction = fm.beginTransaction();

                transaction.hide(mJoinClassFragment);
                transaction.add(R.id.container, mAddStudentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        };

        mAddStudentCallback = new AddStudentFragment.Callback() {
            @Override
            public void back() {
                fm.popBackStack();
            }

            @Override
            public void save(ChInfo info) {
                // The join fragment is hidden under the add-student screen; it receives the new
                // child before the pop shows it again.
                mJoinClassFragment.studentChange(info);
                fm.popBackStack();
            }
        };

        // 创建班级
        mCreateClassCallback = new CreateClassFragment.Callback() {
            @Override
            public void next(SchoolClassInfo classInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("class", classInfo);

                // 跳转到完成页面
                try {
                    mCreateClassDoneFragment = CreateClassDoneFragment.newInstance(bundle, CreateClassDoneFragment.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "生成fragment出错", e);
                    return;
                }

                mCreateClassDoneFragment.setCallback(mCreateClassDoneCallback);

                FragmentTransaction transaction = fm
                        .beginTransaction();

                transaction.hide(mCreateClassFragment);
                transaction.add(R.id.container, mCreateClassDoneFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void back() {
                fm.popBackStack();
            }
        };

        mCreateClassDoneCallback = new CreateClassDoneFragment.Callback() {
            @Override
            public void back(String classId) {
                // A null or empty id pops one step back to the create screen; any non-empty id
                // closes the whole flow.
                if (StringUtil.isEmpty(classId)) {
                    fm.popBackStack();
                } else {
                    finish();
                }
            }
        };
    }

    /**
     * 根据班级id初始化
     *
     * @param classId 班级id
     */
    private void initCallback(String classId) {
        // 获取班级详情
        final Map<String, String> param = new HashMap<String, String>();
        // The class id from the intent is the only request parameter.
        param.put("CLSID", classId);

        RequestListener<ResponseBean> loadListener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
                LogUtil.d(TAG, "请求班级详情开始...");
            }

            @Override
            public void onComplete(ResponseBean checkNick) {
                LogUtil.d(TAG, "请求班级详情结束...");
                // A reply counts only if ret contains the quoted success marker after its first
                // character and the list is non-empty; otherwise nothing is posted and the
                // container stays empty.
                if (null != checkNick.ret && checkNick.ret.indexOf("\"请求成功\"") > 0) {
                    List<SchoolClassInfo> classInfos = checkNick.resolveToListByGson(checkNick.success, SchoolClassInfo.class);

                    if (!ListUtils.isEmpty(classInfos)) {
                        // 返回相应数据，进入加入班级页面
                        Message msg = handler.obtainMessage(1);
                        msg.obj = classInfos.get(0);
                        msg.sendToTarget();
                    }
                }
            }

        };

        // The request starts before mJoinClassCallback is assigned below; the handler that reads
        // it runs on the main thread, which stays busy in onCreate until this method returns.
        EduSunApp.getInstance().mHttpFactory.helper(param, loadListener, "EDU0304");

        mJoinClassCallback = new JoinClassFragment.Callback() {
            @Override
            public void back() {
                // In this path the join screen is the first screen, so back closes the activity
                // instead of popping.
                finish();
            }

            @Override
            public void join() {
                finish();
            }

            @Override
            public void addStudent() {
                mAddStudentFragment = new AddStudentFragment();
                mAddStudentFragment.setCallback(mAddStudentCallback);

                FragmentTransaction transaction = fm.beginTransaction();

                transaction.hide(mJoinClassFragment);
                transaction.add(R.id.container, mAddStudentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };

        mAddStudentCallback = new AddStudentFragment.Callback() {
            @Override
            public void back() {
                fm.popBackStack();
            }

            @Override
            public void save(ChInfo info) {
                // The student is passed to the join fragment that the handler created, then the
                // pop shows that fragment again.
                mJoinClassFragment.studentChange(info);
                fm.popBackStack();
            }
        };
    }
}
