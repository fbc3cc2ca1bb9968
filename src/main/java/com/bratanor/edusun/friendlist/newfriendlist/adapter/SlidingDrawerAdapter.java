package com.bratanor.edusun.friendlist.newfriendlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.model.Unread;
import com.bratanor.xml.bean.ClassInfo;

import java.util.List;

/**
 * 	班级圈切换班级的列表，有新动态的班级显示未读标记
 */
public class SlidingDrawerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ClassInfo> classInfoList;

	public SlidingDrawerAdapter(Context context, List<ClassInfo> classInfoList) {
		this.inflater = LayoutInflater.from(context);
		this.classInfoList = classInfoList;
	}

	@Override
	public int getCount() {
		return classInfoList == null ? 0 : classInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return classInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_moment_sliding_class, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.sliding_class_name);
			holder.unread = (TextView) convertView.findViewById(R.id.sliding_class_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassInfo classInfo = classInfoList.get(position);
		holder.name.setText(classInfo.getName());
		// 该班级的班级圈未读消息
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(new Unread(30001, classInfo.getId()));
		if (unreadList != null && unreadList.size() > 0) {
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView unread;
	}
}
