package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratanor.edusun.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态可见性：部分可见时的班级选择列表
 */
public class PermisionAdapter extends BaseAdapter {

	/** 每行（按位置）是否选中，由界面在点击时修改 */
	private static Map<Integer, Boolean> isSelected;

	private Context context;
	private List<String> list;// 班级名称

	public PermisionAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		// 新建列表时全部不选中
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zone_permision, null);
			holder.name = (TextView) convertView.findViewById(R.id.permision_cls_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox cb;
	}
}
