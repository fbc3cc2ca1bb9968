/*
 * Shows the comments on one reward as list rows, each drawn from a RewardCommentInfo in a list the
 * adapter holds by reference. Comments can be put at the top, appended, removed, or the whole list
 * swapped, and each of these ends with notifyDataSetChanged so the list view re-reads getCount and
 * rebinds its rows. getView recycles rows through a ViewHolder tag. It also looks up the commenter
 * in the local database to choose the avatar and, when no user matches, the name.
 */
package com.bratanor.edusun.main.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.model.RewardCommentInfo;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

public class RewardCommentAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<RewardCommentInfo> mRewardCommentInfos;
	public RewardCommentAdapter(Context context, ImageLoader imageLoader, List<RewardCommentInfo> comentInfos) {
		mContext = context;
		mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
		mRewardCommentInfos = comentInfos;
	}
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the list view does not call getItem then.
		return ListUtils.isEmpty(mRewardCommentInfos) ? 0 : mRewardCommentInfos.size();
	}

	@Override
	public RewardCommentInfo getItem(int position) {
		return mRewardCommentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addNewRewardCommentInfo(RewardCommentInfo newRewardCommentInfo){
		// Index 0 makes the new comment the first row and shifts every existing row down one
		// position.
		mRewardCommentInfos.add(0, newRewardCommentInfo);
		notifyDataSetChanged();
	}
	//下拉刷新
		public void addPullDownRefreshData(List<RewardCommentInfo> newsIdx){
			// Keeps the caller's list object itself, so later adds and removals made here also
			// change that list.
			mRewardCommentInfos = newsIdx;
			notifyDataSetChanged();
		}
		//上拉加载更多
		public void addPullUpRefreshData(List<RewardCommentInfo> newsIdx){
			for(int i = 0; i< newsIdx.size(); i++){
				// Inserting at size() appends, keeping newsIdx's order after the current rows.
				mRewardCommentInfos.add(mRewardCommentInfos.size(), newsIdx.get(i));
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 删除评论
		 * @param position
		 */
		public void removeItem(int position, String cid) {
			try {
				// An out-of-range position throws inside remove; the exception is printed and
				// swallowed, and the list still redraws.
				mRewardCommentInfos.remove(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RewardCommentInfo rewardCommentInfo = getItem(position);
		ViewHolder viewHolder;
		// With no recycled view, a row is inflated and its child views are cached in a holder tag,
		// so later reuses skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reward_comment_row, null);
			viewHolder.ivRewardHead = (RoundedImageView) convertView.findViewById(R.id.reward_row_head);
			viewHolder.tvRewardName = (TextView)convertView.findViewById(R.id.reward_row_name);
			viewHolder.tvRewardTime = (TextView) convertView.findViewById(R.id.reward_row_time);
			viewHolder.tvRewardContent = (TextView) convertView.findViewById(R.id.reward_row_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvRewardName.setText(rewardCommentInfo.getPNAME());
		viewHolder.tvRewardTime.setText(AllUtill.getFormatTime(rewardCommentInfo.getCREATETIME()));
		viewHolder.tvRewardContent.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, rewardCommentInfo.getCONTENT()));
		
		// Name rule: PNAME, the writer's own name, or the raw PID when no local user matches.
		UserInfo userInfo = DbUtil.getDatabase(mContext, "").getUserInfoById(rewardCommentInfo.getPID());
		// The lookup runs on every bind. With a match, the name text stays as the PNAME set above,
		// and only the avatar is set from the user's role and head URL.
		if (userInfo != null) {
			mImageLoader.setDefaultImage(viewHolder.ivRewardHead, userInfo.getRoleId());
			// The remote head image is requested only for a non-null, non-empty URL; otherwise
			// only setDefaultImage has run for this row.
			if (userInfo.getHeadUrl() != null && !userInfo.getHeadUrl().equals("")) {
				mImageLoader.DisplayImage(userInfo.getHeadUrl(), null, viewHolder.ivRewardHead);
			}
		} else {
			// With no local user, role 0 goes to setDefaultImage and the PID text replaces PNAME
			// for this row.
			mImageLoader.setDefaultImage(viewHolder.ivRewardHead, 0);
			viewHolder.tvRewardName.setText(rewardCommentInfo.getPID());
		}
		return convertView;
	}
	 static class ViewHolder {
		RoundedImageView ivRewardHead;//头像
		TextView tvRewardName;//姓名
		TextView tvRewardTime;//评论时间
		TextView tvRewardContent;//评论内容
        View tipsView1;
        View tipsView2;
    }
}
