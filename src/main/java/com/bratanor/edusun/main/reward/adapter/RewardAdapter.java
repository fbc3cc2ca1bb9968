/*
 * Binds the honour-board list: each Rewarder becomes one row with a medal image chosen by its
 * template type, plus its content, the awarding teacher and the time. Rows are recycled through a
 * ViewHolder kept in the view tag. notifyDateChange swaps in a whole new list and redraws.
 */
package com.bratanor.edusun.main.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.xml.bean.Rewarder;

import java.util.List;

/**
 * 表扬榜列表：每行显示奖励模板、内容、发奖老师和时间
 */
public class RewardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Rewarder> mRewarders;

	public RewardAdapter(Context context, List<Rewarder> rewarders) {
		mInflater = LayoutInflater.from(context);
		mRewarders = rewarders;
	}

	/** 换成新的列表并刷新 */
	public void notifyDateChange(List<Rewarder> rewarders) {
		// The adapter keeps the list reference it is given, so later changes the caller makes to
		// that list show on the next redraw.
		mRewarders = rewarders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not reached for it.
		return mRewarders == null ? 0 : mRewarders.size();
	}

	@Override
	public Rewarder getItem(int position) {
		// There is no range check; positions come from the list view within getCount.
		return mRewarders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; a recycled row brings its
		// holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.reward_list_item, parent, false);
			holder = new ViewHolder();
			holder.ivModel = (ImageView) convertView.findViewById(R.id.reward_bg);
			holder.tvContent = (TextView) convertView.findViewById(R.id.reward_tv_content);
			holder.tvTeacherName = (TextView) convertView.findViewById(R.id.reward_tv_teacher_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.reward_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Rewarder rewarder = getItem(position);
		// 模板与发奖时一致：0金 1银 其它铜
		if ("0".equals(rewarder.getTMPTYPE())) {
			holder.ivModel.setImageResource(R.drawable.gold_reward);
		} else if ("1".equals(rewarder.getTMPTYPE())) {
			holder.ivModel.setImageResource(R.drawable.silver_reward);
		} else {
			holder.ivModel.setImageResource(R.drawable.bronze_reward);
		}
		holder.tvContent.setText(rewarder.getCONTENT());
		// A null teacher name or time shows as blank; the content is set as it is.
		holder.tvTeacherName.setText(rewarder.getTEANAME() == null ? "" : rewarder.getTEANAME());
		holder.tvTime.setText(rewarder.getTIME() == null ? "" : rewarder.getTIME());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivModel;// 奖励模板
		TextView tvContent;// 奖励内容
		TextView tvTeacherName;// 发奖老师
		TextView tvTime;// 奖励时间
	}
}
