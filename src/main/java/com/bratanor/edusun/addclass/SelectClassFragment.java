/*
 * Shows one school's name, address, grades and classes, and lets the user pick a class on two
 * linked wheels. fillData() reads the school id from the arguments and sends request "EDU0301".
 * The main-looper handler stores the first returned SchoolInfo in mSchoolInfo and calls
 * fillData(SchoolInfo), which fills the labels and builds the grade wheel plus a class wheel that
 * is rebuilt whenever the grade changes. Tapping next maps the two wheel positions back into
 * mSchoolInfo and passes the chosen class, with its grade and school fields filled in, to
 * Callback.next. A teacher also sees a create-class button that passes mSchoolInfo to toCreate.
 * The host must call setCallback; refreshData sends the request again.
 */
package com.bratanor.edusun.addclass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.edusun.model.SchoolInfo;
import com.bratanor.edusun.publicmodule.wheel.ArrayWheelAdapter;
import com.bratanor.edusun.publicmodule.wheel.OnWheelChangedListener;
import com.bratanor.edusun.publicmodule.wheel.WheelView;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClassFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SelectClassFragment.class.getSimpleName();

    /**
     * Argument key under which the host supplies the school id read by fillData().
     */
    public static final String BUNDLE_SCHOOL_ID = "schoolId";

    private Callback mCallback;

    /**
     * School id taken from the arguments by the last fillData() call, copied into the chosen class
     * on next.
     */
    private String mSchoolId;

    private Button mBack;
    private Button mNext;
    private Button mCreateClass;

    private TextView mSchoolName;
    private TextView mSchoolAddress;

    private View mGradeClassLayout;
    private WheelView mGrade;
    private WheelView mClass;

    private View mEmptyView;

    private String mClassIdSelected;
    /**
     * School loaded by the last successful reply; it stays null until then and drives both the
     * wheels and the next and create-class actions.
     */
    private SchoolInfo mSchoolInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addclass_select_class_fragment, container, false);
        mBack = (Button) view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mNext = (Button) view.findViewById(R.id.next);
        mNext.setOnClickListener(this);
        mCreateClass = (Button) view.findViewById(R.id.createClass);
        // The create-class button is wired only for a teacher; for any other role it is removed
        // from the layout.
        if (StaticData.getInstance().getRoleId() == UserInfo.ROLE_TEACHER) {
            mCreateClass.setOnClickListener(this);
        } else {
            mCreateClass.setVisibility(View.GONE);
        }

        mSchoolName = (TextView) view.findViewById(R.id.schoolName);
        mSchoolAddress = (TextView) view.findViewById(R.id.schoolAddress);
        mGradeClassLayout = view.findViewById(R.id.gradeClassLayout);
        mGrade = (WheelView) view.findViewById(R.id.gradeWheel);
        mClass = (WheelView) view.findViewById(R.id.classWheel);
        mEmptyView = view.findViewById(R.id.emptyView);

        // The request starts each time the view is created; the views the reply fills are assigned
        // above, so they exist when the handler runs.
        fillData();

        return view;
    }

    private void fillData() {
        // Without a school id no request is sent and create-class is disabled, so the wheels keep
        // their layout state.
        mSchoolId = getArguments().getString(BUNDLE_SCHOOL_ID);
        if (StringUtil.isEmpty(mSchoolId)) {
            mCreateClass.setEnabled(false);
        } else {
            // 设置请求参数
            Map<String, String> param = new HashMap<>();
            param.put("SCHID", mSchoolId);

            // 设置请求消息的监听
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
                @Override
                public void onStart() {
                    LogUtil.d(TAG, "请求学校详情开始...");
                }

                @Override
                public void onComplete(final ResponseBean bean) {
                    LogUtil.d(TAG, "请求学校详情结束...");
                    Message msg;
                    if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                        List<SchoolInfo> list = bean.resolveToListByGson(bean.success, SchoolInfo.class);
                        msg = handler.obtainMessage(0);
                        // what 0 is sent even for an empty list; obj then stays null and the
                        // handler returns without touching the views.
                        if (!ListUtils.isEmpty(list)) {
                            msg.obj = list.get(0);
                        }
                    } else {
                        msg = handler.obtainMessage(-1, bean.errorMsg);
                    }
                    msg.sendToTarget();
                }
            };

            // 发起请求
            EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU0301");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (mCallback != null) {
                    mCallback.back();
                }
                break;

            case R.id.next:
                // Wheel indexes match list indexes: the grade wheel is built from GRALIST in
                // order, and the class wheel from that grade's CLSLIST in order.
                int gradePosition = mGrade.getCurrentItem();
                int classPosition = mClass.getCurrentItem();
                try {
                    // Any failure while resolving the selection shows the toast, for example when
                    // mSchoolInfo has not loaded yet, or when the current grade has an empty
                    // CLSLIST so that get(0) throws.
                    SchoolClassInfo clsInfo = mSchoolInfo.getGRALIST().get(gradePosition).getCLSLIST().get(classPosition);
                    // The class object inside mSchoolInfo is modified in place with its grade id
                    // and the school's id, name and address, so the host receives a self-contained
                    // record.
                    clsInfo.setGRAID(mSchoolInfo.getGRALIST().get(gradePosition).getGRAID());
                    clsInfo.setSCHID(mSchoolId);
                    clsInfo.setSCHNAME(mSchoolInfo.getSCHNAME());
                    clsInfo.setADDRESS(mSchoolInfo.getADDRESS());

                    if (mCallback != null) {
                        mCallback.next(clsInfo);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "未选择班级", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.createClass:
                if (mCallback != null) {
                    // mSchoolInfo is passed as it stands and is null if the school reply has not
                    // arrived yet.
                    mCallback.toCreate(mSchoolInfo);
                }
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void fillData(SchoolInfo info) {
        mSchoolName.setText(info.getSCHNAME());
        mSchoolAddress.setText(info.getADDRESS());

        List<SchoolInfo.Grade> gradeList = info.getGRALIST();
        if (!ListUtils.isEmpty(gradeList)) {
            mEmptyView.setVisibility(View.GONE);
            // gradeNameArray[i] is grade i's name; classNameMap links that name to the class names
            // shown for it, so grades with the same name end up sharing the class list of the last
            // one.
            final String gradeNameArray[] = new String[gradeList.size()];
            final Map<String, String[]> classNameMap = new HashMap<>();
            for (int i = 0; i < gradeList.size(); i++) {
                SchoolInfo.Grade grade = gradeList.get(i);
                gradeNameArray[i] = grade.getGRANAME();

                if (!ListUtils.isEmpty(grade.getCLSLIST())) {
                    String classNameArray[] = new String[grade.getCLSLIST().size()];
                    for (int j = 0; j < grade.getCLSLIST().size(); j++) {
                        SchoolClassInfo cls = grade.getCLSLIST().get(j);
                        // The grade name is removed from each class name for display; e.g. grade
                        // "Grade 3" and class "Grade 3 Class 2" give " Class 2". replace removes
                        // every occurrence.
                        classNameArray[j] = cls.getCLSNAME().replace(grade.getGRANAME(), "");
                    }
                    classNameMap.put(grade.getGRANAME(), classNameArray);

                    // next is enabled as soon as any grade has classes; nothing here disables it
                    // again.
                    mNext.setEnabled(true);
                } else {
                    // A grade without classes maps to an empty array, so the lookup below never
                    // returns null for it and the class wheel just shows nothing.
                    classNameMap.put(grade.getGRANAME(), new String[]{});
                }
            }

            mGrade.setAdapter(new ArrayWheelAdapter<String>(gradeNameArray));

            // Right after the grade adapter is set, the class wheel is filled for whichever grade
            // the wheel currently shows.
            String[] classNameArray = classNameMap.get(gradeNameArray[mGrade.getCurrentItem()]);
            mClass.setAdapter(new ArrayWheelAdapter<String>(classNameArray));

            mGrade.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // On each grade change the class wheel is rebuilt for the new grade and reset
                    // to 0, so an index left from a longer class list cannot point past the end of
                    // a shorter one.
                    String[] classNameArray = classNameMap.get(gradeNameArray[mGrade.getCurrentItem()]);
                    mClass.setAdapter(new ArrayWheelAdapter<String>(classNameArray));
                    mClass.setCurrentItem(0);
                }
            });

        } else {
            // With no grades the wheel area is hidden and the empty view shown; next keeps
            // whatever state the layout gave it.
            mGradeClassLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the given class id and sends the school request again; the wheels are rebuilt when
     * the new reply arrives.
     */
    public void refreshData(String classId) {
        this.mClassIdSelected = classId;
        fillData();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void back();

        void next(SchoolClassInfo schoolClassInfo);

        void toCreate(SchoolInfo schoolInfo);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply arriving after the fragment has left its activity is dropped, since the
            // toast and views need it attached.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    mSchoolInfo = (SchoolInfo) msg.obj;
                    // A null obj means the reply had no school, so the screen keeps its current
                    // contents.
                    if (mSchoolInfo==null){
                          return;
                    }
                    fillData(mSchoolInfo);
                    break;

                default:
                    break;
            }
        }
    };
}
