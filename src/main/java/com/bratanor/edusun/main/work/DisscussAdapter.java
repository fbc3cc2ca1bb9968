/*
 * Fills a list view with discussion rows, each showing the poster's avatar, name, post time and
 * comment text. The poster is looked up in the local database by id, and the comment text is
 * pulled out of a JSON string. An empty list still yields one row, which shows only the tip
 * background. getCount and getView test the same emptiness condition, so that placeholder row
 * never reads from the list.
 */
package com.bratanor.edusun.main.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.model.Disscuss;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DisscussAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageload;
	private List<Disscuss> list;

	public DisscussAdapter(Context context, List<Disscuss> list, ImageLoader imageload) {
		this.context = context;
		this.list = list;
		this.imageload = imageload;
	}

	@Override
	public int getCount() {
		// An empty list reports one row so the tip can be drawn. getView must use the same test,
		// or position 0 would call list.get on an empty list.
		return (list.isEmpty() && list.size() == 0) ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so nothing set on an
		// earlier row carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.home_work_disscuss_row, null);

		RoundedImageView head = (RoundedImageView) view.findViewById(R.id.homework_row_image);
		// 姓名
		TextView tv_name = (TextView) view.findViewById(R.id.homework_row_nick);
		// 时间
		TextView tv_date = (TextView) view.findViewById(R.id.homework_row_date);
		// 评论内容
		TextView tv_review = (TextView) view.findViewById(R.id.homework_row_content);
		// 提示背景
		RelativeLayout tip1 = (RelativeLayout) view.findViewById(R.id.bg_tip);
		RelativeLayout tip2 = (RelativeLayout) view.findViewById(R.id.bg_tip2);

		if (list.isEmpty() && list.size() == 0) {
			tip1.setVisibility(View.VISIBLE);
			tip2.setVisibility(View.GONE);
		} else {
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.VISIBLE);

			Disscuss disscuss = list.get(position);
			String id = disscuss.getUID();
			// This is null when the poster is not in the local database, and the else branch below
			// handles that case.
			UserInfo ui = DbUtil.getDatabase(context, "").getUserInfoById(id);

			if (ui != null) {
				imageload.setDefaultImage(head, ui.getRoleId());
				if (ui.getHeadUrl() != null && !ui.getHeadUrl().equals("")) {
					imageload.DisplayImage(ui.getHeadUrl(), null, head);
				}
				// Names longer than four characters are cut, e.g. "ABCDEFG" becomes "ABCD...".
				if (ui.getRealName().length() > 4) {
					tv_name.setText(ui.getRealName().substring(0, 4) + "...");
				} else {
					tv_name.setText(ui.getRealName());
				}
				String content = resolve(disscuss.getTCN());
				tv_review.setText(ExpressionUtil.convertNormalStringToSpannableString(context, content));
				tv_date.setText(disscuss.getTMT());
			} else {
				// For an unknown poster the raw id stands in for the name, and no avatar is set.
				tv_name.setText(id);
				String content = resolve(disscuss.getTCN());
				tv_review.setText(ExpressionUtil.convertNormalStringToSpannableString(context, content));
				tv_date.setText(disscuss.getTMT());
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		return view;
	}

	/**
	 * Expects a JSON object with a "text" key, e.g. {"text":"hi"} gives "hi". Unparsable input or
	 * a missing key makes getString or the constructor throw, so the row shows an empty string.
	 */
	private String resolve(String content) {
		String result = "";
		try {
			JSONObject jsonobj = new JSONObject(content);
			result = jsonobj.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
