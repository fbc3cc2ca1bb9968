/*
 * Merges the chosen class names and then the chosen student names into one list, built once in the
 * constructor, and shows each name as a single centred, ellipsized text cell. Later changes to the
 * passed lists are not seen, because their elements are copied into this adapter's own list.
 */
package com.bratanor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * 已选发送对象: the chosen classes, then the chosen students, one name per cell.
 */
public class PeopleAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> names = new ArrayList<String>();

	public PeopleAdapter(Context context, List<String> classNames, List<String> studentNames) {
		mContext = context;
		// Either list may be null and is then skipped, so two nulls give an empty adapter.
		if (classNames != null) {
			names.addAll(classNames);
		}
		if (studentNames != null) {
			names.addAll(studentNames);
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Reuses a recycled cell only when it is a TextView; otherwise it builds one with 4dp
		// padding, converted to pixels for the screen density.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(mContext);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
					mContext.getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.rgb(51, 51, 51));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(names.get(position));
		return tv;
	}
}
