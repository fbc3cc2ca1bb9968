/*
 * Shows a class passed through the arguments and sends a request to join it. The path depends on
 * the role: when the role id is not 8, the user applies for themselves, and the button is disabled
 * if a local group already exists for the class. For role 8, the user's stored students are listed
 * as checkable rows. The ids of the checked students, kept in mStudentSet, are sent as one
 * comma-joined UID. The HTTP listener posts 0, 1 or -1 to a main-looper Handler, which shows a
 * toast and calls Callback.join on success. studentChange appends a newly added student and
 * selects it.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JoinClassFragment extends BaseFragment implements View.OnClickListener {

	public static final String BUNDLE_CLASS = "class";
	
	private static final String TAG = JoinClassFragment.class.getSimpleName();

	private Button mBack;
	private Button mJoinClass;
	private TextView mSchoolName;
	private TextView mSchoolAddress;
	
	private TextView mClassName;
	private TextView mAdvisor;
	
	private View mEmptyView;
	private Button mAddStudent;
	private LinearLayout mStudentList;
	private LinearLayout mAddStudentArea;
	
	/**
	 * Ids of the currently checked students. Being a set, checking the same student twice keeps
	 * one entry, and the join button is enabled exactly while the set is non-empty.
	 */
	private Set<String> mStudentSet = new HashSet<>();
    private String mClassId;
    
    private UserInfo mUser;
    
    /**
     * Starts true and is cleared in onCreateView before fillData runs, so fillData picks the
     * teacher or the student path correctly.
     */
    private boolean isTeacher = true;
    
    private Callback mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addclass_join_class_fragment, container, false);
		mBack = (Button)view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mJoinClass = (Button)view.findViewById(R.id.joinClass);
		mJoinClass.setOnClickListener(this);
		
		mSchoolName = (TextView)view.findViewById(R.id.schoolName);
		mSchoolAddress = (TextView)view.findViewById(R.id.schoolAddress);
		
		mClassName = (TextView)view.findViewById(R.id.className);
		mAdvisor = (TextView)view.findViewById(R.id.advisor);
		
		mAddStudentArea = (LinearLayout)view.findViewById(R.id.addStudentArea);
		// The student-list views are looked up only for role 8. For other roles mStudentList,
		// mEmptyView and mAddStudent stay null, so addStudentToView and studentChange are usable
		// only on the role 8 path.
		if (8 == StaticData.getInstance().getRoleId()) {//家长
			isTeacher = false;
			mStudentList = (LinearLayout)view.findViewById(R.id.studentList);
			mEmptyView = view.findViewById(R.id.emptyView);
			mAddStudent = (Button)view.findViewById(R.id.addStudent);
			mAddStudent.setOnClickListener(this);
		} else {
			mAddStudentArea.setVisibility(View.GONE);
		}
		fillData();
		return view;
	}
	
	private void fillData() {
		SchoolClassInfo cls = (SchoolClassInfo)getArguments().get(BUNDLE_CLASS);
		if (cls == null) {
			mJoinClass.setEnabled(false);
			return;
		}
		mClassId = cls.getCLSID();
		mSchoolName.setText(cls.getSCHNAME());
		mSchoolAddress.setText(cls.getADDRESS());
	    
	    mClassName.setText(cls.getCLSNAME());
	    mAdvisor.setText(getString(R.string.班主任_老师名, cls.getADVISORNAME()));
	    
	    // The user record is loaded before either fill method runs; fillParentData dereferences it
	    // without a null check.
	    mUser = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
	    if (isTeacher) {
	    	fillTeacherData();
	    } else {
	    	fillParentData();
	    }
	}

	private void fillTeacherData() {
		// A locally stored group for this class means the user is already a member, so the button
		// is relabelled and disabled.
		GroupInfo group = DbUtil.getInstance().getGroupInfoByClassId(mClassId);
		if (group != null) {
        	mJoinClass.setText("您已在该班级");
        	mJoinClass.setEnabled(false);
        }
	}
	
	private void fillParentData() {
		// Join stays disabled until a checkbox listener adds at least one id to mStudentSet.
		mJoinClass.setEnabled(false);
		if (!ListUtils.isEmpty(mUser.getStudents())) {
			mEmptyView.setVisibility(View.GONE);
			for (ChInfo info : mUser.getStudents()) {
				addStudentToView(info);
			}
			// Once the user has 5 or more students, the add-student button is disabled.
			if (mUser.getStudents().size() >= 5) {
				mAddStudent.setEnabled(false);
			}
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inflates one student row into mStudentList and returns it, so that studentChange can reach
	 * the row's checkbox.
	 */
	private View addStudentToView(final ChInfo student) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.addclass_join_class_student_item, mStudentList, false);
		TextView name = (TextView)view.findViewById(R.id.name);
		name.setText(student.getRealName());
		TextView gender = (TextView)view.findViewById(R.id.gender);
		// Gender "0" maps to 男 and "1" maps to 女; any other value, including null, shows blank.
		if (String.valueOf(0).equals(student.getGender())) {
			gender.setText("男");
		} else if (String.valueOf(1).equals(student.getGender())) {
			gender.setText("女");
		} else {
			gender.setText("");
		}
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A disabled checkbox always takes the remove branch, so a student already placed
				// in a class can never enter mStudentSet, even if performClick toggles it.
				if (isChecked && checkBox.isEnabled()) {
					mStudentSet.add(student.getId());
				} else {
					mStudentSet.remove(student.getId());
				}
				if (mStudentSet.size() > 0) {
					mJoinClass.setEnabled(true);
				} else {
					mJoinClass.setEnabled(false);
				}
			}
		});
		// Tapping anywhere on the row toggles the checkbox and so runs the same listener.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBox.performClick();				
			}
		});
		TextView className = (TextView)view.findViewById(R.id.className);
		// A student who already has a class name gets a hidden, disabled checkbox and shows that
		// class name instead.
		if (!StringUtil.isEmpty(student.getClsName())) {
			checkBox.setVisibility(View.GONE);
			checkBox.setEnabled(false);
			className.setVisibility(View.VISIBLE);
			className.setText(student.getClsName());
		} else {
			className.setVisibility(View.GONE);
		}
		mStudentList.addView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (mCallback != null) {
				mCallback.back();
			}
			break;
		case R.id.addStudent:
			if (mCallback != null) {
				mCallback.addStudent();
			}
			break;
		case R.id.joinClass:
			join();
			break;
		}		
	}
	
	private void join() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("CLSID", mClassId);
		if (isTeacher) {
			param.put("UID", StaticData.getInstance().getUserID());
		} else {
			// On the student path an empty selection sends nothing.
			if (mStudentSet.size() == 0) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (String item : mStudentSet) {
				sb.append(item).append(",");
			}
			// Example: ids {a, b} build "a,b," and the trailing comma is then deleted, giving
			// "a,b". The order follows HashSet iteration, not the order of the list.
			param.put("UID", sb.deleteCharAt(sb.length() - 1).toString());				
		}
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
				LogUtil.d(TAG, "请求申请加入班级开始...");
			}

			@Override
			public void onComplete(ResponseBean bean) {
				LogUtil.d(TAG, "请求申请加入班级结束...");
				Message msg;
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					List<Return> list = bean.resolveToListByGson(bean.success, Return.class);
					if (!ListUtils.isEmpty(list)) {
						msg = handler.obtainMessage(0);
						msg.obj = list.get(0);	
					} else {
						msg = handler.obtainMessage(1);
					}
				} else {
					// On failure the server's error message travels as obj, and case -1 shows it
					// as the toast text.
					msg = handler.obtainMessage(-1, bean.errorMsg);
				}
				msg.sendToTarget();
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1112");
	}
	
	private Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Return info = (Return) msg.obj;
				// A Return counts as success only when STA is "0"; a null Return or any other
				// value shows the failure toast.
				if (info != null && "0".equals(info.STA)) {
					Toast.makeText(getActivity(), R.string.申请成功,
							Toast.LENGTH_SHORT).show();	
					if (mCallback != null) {
						mCallback.join();
					}
				} else {
					Toast.makeText(getActivity(), R.string.申请失败,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(getActivity(), R.string.error_找不到对应班级,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};
	
	/**
	 * Called with a newly added student; it hides the empty view, appends a row and clicks its
	 * checkbox so the student is selected and Join is enabled.
	 */
	public void studentChange(ChInfo addStudent) {
		mEmptyView.setVisibility(View.GONE);
		View view = addStudentToView(addStudent);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
		checkBox.performClick();
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public interface Callback {
		void back();
		void addStudent();
		void join();
	}
	
	/**
	 * Gson fills STA from the first element of the response's success list.
	 */
	public class Return {
		public String STA;
	}
}
