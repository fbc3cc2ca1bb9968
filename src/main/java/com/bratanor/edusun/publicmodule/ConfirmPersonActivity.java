/*
 * Screen that lists people as avatar-and-name rows for two comma-separated id strings passed in
 * the launching Intent, one string per radio button. initView wires the clicks. initData reads the
 * extras and shows the list chosen by the type extra. Each radio click clears the row container
 * and redraws from the ids kept in confIdStr or noConfIdStr. Rows are resolved through the current
 * user's database and drawn with an ImageLoader whose cache is cleared in onDestroy.
 */
package com.bratanor.edusun.publicmodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfirmPersonActivity extends BaseActivity implements View.OnClickListener {

	private RadioButton confBtn = null;

	private RadioButton noConfBtn = null;

	/**
	 * Comma-separated ids from the "conf" extra. It becomes null if that extra is absent, and
	 * showPerson treats null as empty.
	 */
	private String confIdStr = "";

	private String noConfIdStr = "";

	private Button backBtn = null;

	private LinearLayout listLay = null;

	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_person);
		// initView must run before initData, because initData calls showPerson, which adds rows to
		// listLay.
		initView();
		initData();
	}

	public void initView() {
		backBtn = (Button) findViewById(R.id.conf_ps_back);
		confBtn = (RadioButton) findViewById(R.id.conf_ps_conf);
		noConfBtn = (RadioButton) findViewById(R.id.conf_ps_no_conf);
		listLay = (LinearLayout) findViewById(R.id.conf_ps_lst_lay);
		backBtn.setOnClickListener(this);
		confBtn.setOnClickListener(this);
		noConfBtn.setOnClickListener(this);
	}

	public void initData() {
		imageLoader = new ImageLoader(this, 6);
		String type = "";
		try {
			// A missing extras Bundle throws here and is caught. That leaves type empty, so no
			// list is drawn until a radio button is pressed.
			confIdStr = getIntent().getExtras().getString("conf");
			noConfIdStr = getIntent().getExtras().getString("noconf");
			type = getIntent().getExtras().getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A type of "1" shows confIdStr and "2" shows noConfIdStr. Any other value shows nothing.
		if ("1".equals(type)) {
			showPerson(confIdStr);
		} else if ("2".equals(type)) {
			showPerson(noConfIdStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conf_ps_back:
			finish();
			break;

		case R.id.conf_ps_no_conf:
			// Highlights the pressed button and dims the other one before redrawing.
			noConfBtn.setTextColor(getResources().getColor(
					R.color.white_ffffff));
			confBtn.setTextColor(getResources()
					.getColor(R.color.chat_record));
			try {
				// The old rows are cleared first because showPerson only appends; without this the
				// two lists would stack.
				listLay.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}

			showPerson(noConfIdStr);
			break;

		case R.id.conf_ps_conf:
			confBtn.setTextColor(getResources().getColor(
					R.color.white_ffffff));
			noConfBtn.setTextColor(getResources().getColor(
					R.color.chat_record));
			try {
				listLay.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showPerson(confIdStr);
			break;
		}
	}

	/**
	 * 显示列表员工头像
	 */
	public void showPerson(String personStr) {
		if (null != personStr && !personStr.equals("")) {

			// A string made only of commas splits to an empty array, and the length check below
			// skips it.
			String[] personArray = personStr.split(",");

			if (personArray != null && personArray.length > 0) {
				List<String> list = new ArrayList<String>();
				// 去除重复
				for (int i = 0; i < personArray.length; i++) {
					// Dedup keeps first-seen order: "12,7,12" gives rows for 12 and then 7.
					if (list.contains(personArray[i])) {
					} else {
						list.add(personArray[i]);
					}
				}
				// The list has at least one element here, so toArray returns an array exactly the
				// list's size.
				personArray = list.toArray(new String[1]);
				for (int i = 0; i < personArray.length; i++) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.notice_ps_lst_item, null);
					RoundedImageView headImg = (RoundedImageView) view
							.findViewById(R.id.notice_ps_lst_item_head);
					TextView nameTv = (TextView) view
							.findViewById(R.id.notice_ps_lst_item_name);

					UserInfo info = null;
					try {
						// Looks the id up in the database of the logged-in user from StaticData. A
						// failed lookup is logged and handled like an unknown id.
						info = DbUtil.getDatabase(this, StaticData
								.getInstance().getUserID())
								.getUserInfoById(personArray[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != info) {
						try {
							// The role-based default avatar is set first, so a row with an empty
							// head URL still shows an image.
							imageLoader.setDefaultImage(headImg, info.getRoleId());

							if (info.getHeadUrl() != null
									&& !info.getHeadUrl().equals("")) {
								imageLoader.DisplayImage(
										info.getHeadUrl(), null,
										headImg);
							}
							nameTv.setText(info.getRealName());
						} catch (Exception e) {
							e.printStackTrace();
						}
						listLay.addView(view);
					} else {
						// Unknown ids are still listed, showing the raw id and a generic head
						// icon.
						nameTv.setText(personArray[i]);
						headImg.setImageResource(R.drawable.icon_head_small);
						listLay.addView(view);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the loader's cache and drops the reference when the screen is destroyed.
		if (null != imageLoader) {
			imageLoader.clearCache();
			imageLoader = null;
		}
		super.onDestroy();
	}

}
