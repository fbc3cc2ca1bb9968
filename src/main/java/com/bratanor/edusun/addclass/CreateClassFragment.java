/*
 * Lets the user create a class in a school passed through the arguments. It shows the school's
 * name and address, lists the school's grades in a spinner and reads a class name. Next sends a
 * create request with the school id, the chosen grade id and the name. The HTTP listener does no
 * UI work: it posts message 0, carrying the first returned class or null, or message 1 on failure,
 * to a Handler on the main looper. That Handler shows a toast or calls Callback.next. Next is
 * disabled when there is no school or no grade, so the click path can rely on both.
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.edusun.model.SchoolInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateClassFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String BUNDLE_SCHOOL = "school";
	
	private static final String TAG = CreateClassFragment.class.getSimpleName();
	
	private Button mBack;
	private Button mNext;
	private TextView mSchoolName;
	private TextView mSchoolAddress;
	private Spinner mSpinner;
	private EditText mClassName;
	
	private View mEmptyView;
	private View mGradeArea;
	private View mClassArea;
	
	private SchoolInfo mSchoolInfo;
	/**
	 * Holds one map per grade, with the keys id and name, in the same order as the spinner items,
	 * so a spinner position indexes straight into this list.
	 */
	private List<Map<String, String>> mAdapterList;
	private Callback mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addclass_create_class_fragment, container, false);
		mBack = (Button)view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mNext = (Button)view.findViewById(R.id.next);
		mNext.setOnClickListener(this);
		mSchoolName = (TextView)view.findViewById(R.id.schoolName);
		mSchoolAddress = (TextView)view.findViewById(R.id.schoolAddress);
		mSpinner = (Spinner)view.findViewById(R.id.gradeList);
		mEmptyView = view.findViewById(R.id.emptyView);
		mGradeArea = view.findViewById(R.id.gradeArea);
		mClassArea = view.findViewById(R.id.classArea);
		mClassName = (EditText)view.findViewById(R.id.className);
		fillData();
		return view;
	}
	
	private void fillData() {
		// A missing school disables Next and returns early, which leaves mAdapterList null; the
		// next branch of onClick is only reachable while the button is enabled.
		mSchoolInfo = (SchoolInfo)getArguments().getSerializable(BUNDLE_SCHOOL);
		if (mSchoolInfo == null) {
			mNext.setEnabled(false);
			return;
		}
		mSchoolName.setText(mSchoolInfo.getSCHNAME());
		mSchoolAddress.setText(mSchoolInfo.getADDRESS());
		mAdapterList = new ArrayList<Map<String, String>>();
		List<SchoolInfo.Grade> graList = mSchoolInfo.getGRALIST();
		if (graList != null) {
			for (SchoolInfo.Grade gra : graList) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", gra.getGRAID());
				map.put("name", gra.getGRANAME());
				mAdapterList.add(map);
			}
		}
		// With no grades the grade and class inputs are hidden and only the empty view shows, so
		// Next can never read from an empty list.
		if (ListUtils.isEmpty(mAdapterList)) {
			mNext.setEnabled(false);
			mGradeArea.setVisibility(View.GONE);
			mClassArea.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mNext.setEnabled(true);
			mGradeArea.setVisibility(View.VISIBLE);
			mClassArea.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		// SimpleAdapter binds each map's name value to the R.id.name text view of the item layout;
		// the id value stays in the map for the lookup at click time.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mAdapterList, 
				R.layout.addclass_select_class_item, new String[] {"name"}, 
				new int[] {R.id.name});
		mSpinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			hideImm();
			if (mCallback != null) {
				mCallback.back();
			}
			break;
		case R.id.next:
			String className = mClassName.getText().toString();
			// A class name that StringUtil treats as empty is cleared from the field and no
			// request is sent.
			if (StringUtil.isEmpty(className)) {
				mClassName.setText(null);
			} else {
				// Example: with grades [G1, G2] and the second item selected, pos is 1, so the
				// GRAID sent is the id of G2.
				int pos = mSpinner.getSelectedItemPosition();
				String graId = mAdapterList.get(pos).get("id");
				create(mSchoolInfo.getSCHID(), graId, className);
			}
			break;
		}
	}
	
	private void create(String schoolId, String graId, String clsName) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("SCHID", schoolId);
		param.put("GRAID", graId);
		param.put("CLSNAME", clsName);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
				LogUtil.d(TAG, "请求创建班级开始...");
			}

			@Override
			public void onComplete(ResponseBean bean) {
				LogUtil.d(TAG, "请求创建班级结束...");
				// Success is judged by finding the quoted marker string inside the raw response
				// text. Any other response, including a null ret, posts message 1.
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					List<SchoolClassInfo> list = bean.resolveToListByGson(bean.success, SchoolClassInfo.class);
					Message msg = handler.obtainMessage(0);
					// An empty result list still posts message 0, with a null obj, which the
					// Handler reports as a failed creation.
					if (!ListUtils.isEmpty(list)) {
						msg.obj = list.get(0);
					}
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage(1);
					msg.sendToTarget();
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU0303");
	}
	
	/**
	 * Runs on the main looper so that toasts and callbacks happen on the UI thread, whatever
	 * thread delivered the HTTP result.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(android.os.Message msg) {
			// A message that arrives after the fragment has detached is dropped, since the toasts
			// and hideImm need an Activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				SchoolClassInfo info = (SchoolClassInfo)msg.obj;
				hideImm();
				// STATUS "1" means the name is taken and "0" means the class was created and is
				// passed on. Any other STATUS produces neither a toast nor a callback.
				if (info == null) {
					Toast.makeText(getActivity(), R.string.error_创建失败, Toast.LENGTH_LONG).show();
				} else if ("1".equals(info.getSTATUS())) {
					Toast.makeText(getActivity(), R.string.error_班级名称已存在, Toast.LENGTH_LONG).show();
				} else if ("0".equals(info.getSTATUS())) {
					if (mCallback != null) {
						mCallback.next(info);
					}
				}
				break;
			case 1:
				Toast.makeText(getActivity(), R.string.error_请求参数错误, Toast.LENGTH_LONG).show();
				break;
			}
		};
		
	};
	
	/**
	 * Hides the soft keyboard using the class-name field's window token. Both the back and the
	 * success paths call it before the screen changes.
	 */
	private void hideImm() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mClassName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
	
	public interface Callback {
		void back();
		void next(SchoolClassInfo classInfo);
	}
}
