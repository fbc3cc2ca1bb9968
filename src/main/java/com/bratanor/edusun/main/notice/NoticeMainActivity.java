/*
 * Hosts the class-notice and school-notice list screens as embedded child activities through
 * LocalActivityManager. Only one child's window is in the container at a time. Unread dots are
 * read from the database once at creation, before any child opens and clears its own records. A
 * dot is hidden when its tab is shown. Publishing a class notice is started for a result. On
 * success the class tab is shown again and the result is forwarded to the class list by hand,
 * because the result comes back to this group and not to the embedded child.
 */
package com.bratanor.edusun.main.notice;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.model.Unread;
import com.bratanor.util.ListUtils;
import com.bratanor.xml.bean.UserInfo;

/**
 * 通知：班级通知和学校通知两个标签，所选标签的列表界面内嵌显示在下方。
 * 老师(角色6)可发布班级通知，发布成功后刷新班级通知列表。
 */
public class NoticeMainActivity extends ActivityGroup implements View.OnClickListener {

	private static final String TAB_CLASS = "class";
	private static final String TAB_SCHOOL = "school";

	/**
	 * Request code for the publish screen; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_NEW_NOTICE = 1;

	/** 班级通知、学校通知的未读推送类型 */
	private static final int UNREAD_CLASS = 20002;
	private static final int UNREAD_SCHOOL = 20003;

	private FrameLayout container;
	private TextView tvClass;
	private TextView tvSchool;
	private ImageView ivClassUnread;
	private ImageView ivSchoolUnread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_main);

		container = (FrameLayout) findViewById(R.id.main_notice_container);
		tvClass = (TextView) findViewById(R.id.main_notice_class);
		tvSchool = (TextView) findViewById(R.id.main_notice_school);
		ivClassUnread = (ImageView) findViewById(R.id.classunread);
		ivSchoolUnread = (ImageView) findViewById(R.id.schoolunread);
		View btnEdit = findViewById(R.id.main_notice_btn_edit);

		// 只有老师可以发布通知，其他角色保留按钮位置但不显示
		if (StaticData.getInstance().getRoleId() != UserInfo.ROLE_TEACHER) {
			btnEdit.setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.main_notice_btn_back).setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		tvClass.setOnClickListener(this);
		tvSchool.setOnClickListener(this);

		// 列表界面打开时会删除自己的未读记录，所以先读出两个标签的未读
		ivClassUnread.setVisibility(hasUnread(UNREAD_CLASS) ? View.VISIBLE : View.GONE);
		ivSchoolUnread.setVisibility(hasUnread(UNREAD_SCHOOL) ? View.VISIBLE : View.GONE);

		showTab(TAB_CLASS);
	}

	/**
	 * Any stored record of the type counts as unread; the num field is not looked at.
	 */
	private boolean hasUnread(int type) {
		return !ListUtils.isEmpty(DbUtil.getInstance().getUnreadList(new Unread(type)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_notice_btn_back:
			finish();
			break;
		case R.id.main_notice_btn_edit:
			startActivityForResult(new Intent(this, NewClassNoticeActivity.class), REQUEST_NEW_NOTICE);
			break;
		case R.id.main_notice_class:
			showTab(TAB_CLASS);
			break;
		case R.id.main_notice_school:
			showTab(TAB_SCHOOL);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示标签对应的列表界面，已创建过的直接恢复
	 */
	private void showTab(String tab) {
		boolean isClass = TAB_CLASS.equals(tab);
		Class<?> cls = isClass ? NoticeActivity.class : SchoolNoticeActivity.class;
		// The tab name is also the child's id, so showing a tab again resumes the same child and
		// its list instead of creating a new one.
		Window window = getLocalActivityManager().startActivity(tab, new Intent(this, cls));
		View decor = window.getDecorView();
		// The container holds exactly one child's window, so the previous tab's view is removed
		// first.
		container.removeAllViews();
		container.addView(decor, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int selected = getResources().getColor(R.color.tab_title_select_color);
		int normal = getResources().getColor(R.color.att_gray_color);
		tvClass.setTextColor(isClass ? selected : normal);
		tvSchool.setTextColor(isClass ? normal : selected);
		(isClass ? ivClassUnread : ivSchoolUnread).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布了班级通知：切到班级通知并重新获取列表
		if (requestCode == REQUEST_NEW_NOTICE && resultCode == RESULT_OK) {
			showTab(TAB_CLASS);
			// The class child was just started by showTab; the null check only guards a missing
			// child.
			NoticeActivity notice = (NoticeActivity) getLocalActivityManager().getActivity(TAB_CLASS);
			if (notice != null) {
				notice.onChildActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
