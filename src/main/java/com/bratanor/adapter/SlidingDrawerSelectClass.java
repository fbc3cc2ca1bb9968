/*
 * Lists class names as rows, each with a name and a red count badge, and reports taps to the
 * Handler given at construction; setSelection moves the highlight and redraws every row. The name
 * array drives the row count, while the optional id array, parallel to it by index, is the key
 * into the count map.
 */
package com.bratanor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/*
 * 抽屉里的切换班级列表. Tapping a class sends MSG_SELECT_CLASS with the class index in arg1 to the
 * screen's handler. The selected class is highlighted; with ids and a count map, a class with new
 * items shows their number.
 */
public class SlidingDrawerSelectClass extends BaseAdapter {

	public static final int MSG_SELECT_CLASS = 11;

	private Context mContext;
	private Handler mHandler;
	private String[] classNames;
	private String[] classIds;
	private Map<String, Integer> numMap;
	/**
	 * Index of the highlighted row. It starts at the first class and is not range-checked, so a
	 * value outside the list highlights nothing.
	 */
	private int selection = 0;

	public SlidingDrawerSelectClass(Context context, Handler handler, String[] classNames) {
		this(context, handler, classNames, null, null);
	}

	public SlidingDrawerSelectClass(Context context, Handler handler, String[] classNames, String[] classIds,
			Map<String, Integer> numMap) {
		mContext = context;
		mHandler = handler;
		this.classNames = classNames;
		this.classIds = classIds;
		this.numMap = numMap;
	}

	/** 选中的班级 */
	public void setSelection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null name array gives an empty list rather than failing.
		return classNames == null ? 0 : classNames.length;
	}

	@Override
	public Object getItem(int position) {
		return classNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Builds the row once and keeps its two TextViews in a ViewHolder tag, so recycled rows
		// skip the setup.
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int padding = dp(12);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.name = new TextView(mContext);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Zero width with weight 1 lets the name take all the space the badge leaves.
			row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.num = new TextView(mContext);
			holder.num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.num.setTextColor(Color.WHITE);
			holder.num.setGravity(Gravity.CENTER);
			holder.num.setMinWidth(dp(20));
			holder.num.setBackgroundColor(Color.RED);
			row.addView(holder.num);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(classNames[position]);
		// Colours are set on every bind because rows are recycled; a row reused from the
		// highlighted position would otherwise keep its highlight.
		boolean selected = position == selection;
		holder.name.setTextColor(selected ? Color.parseColor("#178ebf") : Color.rgb(51, 51, 51));
		convertView.setBackgroundColor(selected ? Color.parseColor("#e8f4fa") : Color.TRANSPARENT);

		Integer num = null;
		// The badge needs the map, the id array and an id at this index. For example, ids
		// {"a","b"} with map {"b"=3} show 3 on the second row and no badge on the first; a missing
		// or non-positive count also hides it.
		if (numMap != null && classIds != null && position < classIds.length) {
			num = numMap.get(classIds[position]);
		}
		if (num != null && num > 0) {
			holder.num.setText(String.valueOf(num));
			holder.num.setVisibility(View.VISIBLE);
		} else {
			holder.num.setVisibility(View.GONE);
		}

		// A new listener on each bind captures the current position, so a recycled row reports its
		// new index in arg1.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage(MSG_SELECT_CLASS);
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	static class ViewHolder {
		TextView name;
		TextView num;
	}
}
