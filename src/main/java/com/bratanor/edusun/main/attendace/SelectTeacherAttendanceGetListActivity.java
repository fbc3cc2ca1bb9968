package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假选择接收的老师：列出本班的老师，点一位即以"info"返回其UserInfo
 */
public class SelectTeacherAttendanceGetListActivity extends BaseActivity implements View.OnClickListener {

	/** 本地库中老师的用户类型 */
	private static final int USER_TYPE_TEACHER = 2;
	/** 家长的roleId */
	private static final int ROLE_PARENT = 8;

	private ImageLoader imageLoader;
	private List<UserInfo> teachers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_teacher_attendance_getlist);
		imageLoader = new ImageLoader(this, 6);

		Button btn_back = (Button) findViewById(R.id.select_teacher_btn_back);
		btn_back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.select_teacher_listview);
		TextView emptyView = (TextView) findViewById(R.id.select_teacher_empty);

		// 班级群在本地库中以"sgcp_"+班级id为键，成员中家长(roleId 8)除外即为老师
		List<UserInfo> members = DbUtil.getDatabase(this, "").getUserInfos(USER_TYPE_TEACHER,
				"sgcp_" + StaticData.getInstance().getClassid());
		teachers = new ArrayList<UserInfo>();
		if (members != null) {
			for (UserInfo member : members) {
				if (member.getRoleId() != ROLE_PARENT) {
					teachers.add(member);
				}
			}
		}
		listView.setEmptyView(emptyView);
		listView.setAdapter(new SelectTeacherAttendanceGetListAdapter(this, teachers, imageLoader, handler));
	}

	/**
	 * The adapter posts what 0 with the tapped teacher as obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && msg.obj != null) {
				Intent intent = new Intent();
				intent.putExtra("info", (UserInfo) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_teacher_btn_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader = null;
		}
		super.onDestroy();
	}
}
