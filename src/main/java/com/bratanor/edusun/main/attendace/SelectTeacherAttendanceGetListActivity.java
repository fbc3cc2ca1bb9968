/*
 * Reads the class's teachers from the local database once at creation and shows them with an
 * adapter that is given this activity's handler. A pick travels as a message from the adapter to
 * the handler, which puts the teacher into the result Intent with RESULT_OK and finishes. The back
 * button finishes without setting a result. The image loader lives as long as the activity and its
 * cache is cleared in onDestroy.
 */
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

	/**
	 * Shared with the adapter for row images; created with the value 6 as it stands.
	 */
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

		// 班级群成员中的老师
		teachers = DbUtil.getDatabase(this, "").getUserInfos(UserInfo.ROLE_TEACHER,
				StaticData.getInstance().getClassid());
		// A null result becomes an empty list so the adapter never sees null and the empty view
		// appears instead.
		if (teachers == null) {
			teachers = new ArrayList<UserInfo>();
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
			// Messages with another what or without a teacher are ignored.
			if (msg.what == 0 && msg.obj != null) {
				Intent intent = new Intent();
				intent.putExtra("info", (UserInfo) msg.obj);
				// The result is set before finish so the caller receives it.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_teacher_btn_back) {
			// No result is set here, so the caller gets the default RESULT_CANCELED.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled after clearing so the cleanup runs only once.
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader = null;
		}
		super.onDestroy();
	}
}
