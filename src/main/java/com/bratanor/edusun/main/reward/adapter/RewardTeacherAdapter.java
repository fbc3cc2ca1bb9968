/*
 * Lists rewards as rows, each with an avatar and name for the rewarded user, one per RewardInfo in
 * a list held by reference. Pull-down refresh swaps the list and pull-up refresh appends to it,
 * each followed by notifyDataSetChanged. On each bind, getView recycles a row through a ViewHolder
 * tag and looks the user up in the local database by RIDS to choose the avatar. It then fills in
 * the medal background, times, reward text, teacher name and counts. Tapping the reward text opens
 * RewardDetailAcitivity for that row, and two getters hand out the like and comment lists nested
 * in a row's RewardInfo.
 */
package com.bratanor.edusun.main.reward.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.reward.RewardDetailAcitivity;
import com.bratanor.edusun.model.RewardCommentInfo;
import com.bratanor.edusun.model.RewardInfo;
import com.bratanor.util.AllUtill;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;
import com.bratanor.xml.bean.ZANLS;

import java.util.ArrayList;
import java.util.List;

public class RewardTeacherAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<RewardInfo> mRewardList;
	/**
	 * Holds the item of whichever row getView bound last, so it is only valid within one getView
	 * call; the click listener reads getItem(position) instead.
	 */
	private RewardInfo mRewardInfo;
	private List<ZANLS> mZanls;
	private List<RewardCommentInfo> mRCommentInfos;

	public RewardTeacherAdapter(Context context, ImageLoader imageLoader,
			List<RewardInfo> rewardInfos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
		mRewardList = rewardInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return ListUtils.isEmpty(mRewardList) ? 0 : mRewardList.size();
	}

	@Override
	public RewardInfo getItem(int position) {
		return mRewardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 下拉刷新
	public void addPullDownRefreshData(List<RewardInfo> newsIdx) {
		// Keeps the caller's list object, so later pull-up appends go into that same list.
		mRewardList = newsIdx;
		notifyDataSetChanged();
	}

	// 上拉加载更多
	public void addPullUpRefreshData(List<RewardInfo> newsIdx) {
		for (int i = 0; i < newsIdx.size(); i++) {
			// Adding at size() appends the new items in newsIdx's order.
			mRewardList.add(mRewardList.size(), newsIdx.get(i));
		}
		notifyDataSetChanged();
	}

	public ArrayList<ZANLS> getZANLSItem(int position) {
		// Returns the list stored in the item, not a copy; a position outside the list throws, and
		// the comment getter below works the same way.
		return mRewardList.get(position).getZanls();
	}

	public ArrayList<RewardCommentInfo> getRewardCommentInfoItem(int position) {
		return mRewardList.get(position).getRewardCommentInfo();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mRewardInfo = getItem(position);
		ViewHolder viewHolder;
		// With no recycled view, a row is inflated and its child views are cached in a holder tag,
		// so reuses skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.reward_list_item_teacher, null);
			viewHolder.ivRewardHead = (RoundedImageView) convertView
					.findViewById(R.id.reward_iv_head);
			viewHolder.tvRewardName = (TextView) convertView
					.findViewById(R.id.reward_tv_name);
			viewHolder.tvRewardTime = (TextView) convertView
					.findViewById(R.id.reward_tv_time);
			viewHolder.tvRewardContent = (TextView) convertView
					.findViewById(R.id.reward_tv_content);
			viewHolder.tvRewardTeacherTime = (TextView) convertView
					.findViewById(R.id.reward_tv_teacher_time);
			viewHolder.tvRewardTeacherName = (TextView) convertView
					.findViewById(R.id.reward_tv_teacher_name);
			viewHolder.ivRewardZan = (ImageView) convertView
					.findViewById(R.id.reward_iv_zanl);
			viewHolder.ivRewardComment = (ImageView) convertView
					.findViewById(R.id.reward_iv_comment);
			viewHolder.tvRewardZan = (TextView) convertView
					.findViewById(R.id.reward_tv_zanl);
			viewHolder.tvRewardComment = (TextView) convertView
					.findViewById(R.id.reward_tv_comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looks up the rewarded user in the local database by RIDS on every bind. When there is no
		// match, the avatar falls back to icon_head_small and no name is set here.
		UserInfo userInfo = DbUtil.getDatabase(mContext, "").getUserInfoById(
				mRewardInfo.getRIDS());

		if (userInfo != null) {
			// The role-based default is set first. A non-empty head URL then loads the remote
			// image, while an empty one replaces the default with the icon_head_small resource.
			mImageLoader.setDefaultImage(viewHolder.ivRewardHead,
					userInfo.getRoleId());
			if (!StringUtil.isEmpty(userInfo.getHeadUrl())) {
				mImageLoader.DisplayImage(userInfo.getHeadUrl(), null,
						viewHolder.ivRewardHead);
			} else {
				viewHolder.ivRewardHead
						.setImageResource(R.drawable.icon_head_small);
			}
			// 家长
			if (userInfo.getRoleId() == UserInfo.ROLE_PARENT) {
				// Takes the first student's real name, so a parent needs at least one
				// student.
				viewHolder.tvRewardName.setText(userInfo.getStudents().get(0).getRealName());
			}else{
				// Any role other than parent gets the raw RIDS as its name text.
				viewHolder.tvRewardName.setText(mRewardInfo.getRIDS());
			}
		} else {
			// With no local user, setDefaultImage gets role 0, and the name text is left to the
			// assignment further down.
			mImageLoader.setDefaultImage(viewHolder.ivRewardHead, 0);
		}
		// TMTYPE 0, 1 and 2 pick the gold, silver and copper backgrounds. Any other value sets
		// none, so a recycled row keeps the previous row's background.
		switch (mRewardInfo.getTMTYPE()) {
		case 0:
			viewHolder.tvRewardContent
					.setBackgroundResource(R.drawable.ic_reward_gold);
			break;
		case 1:
			viewHolder.tvRewardContent
					.setBackgroundResource(R.drawable.ic_reward_silver);
			break;
		case 2:
			viewHolder.tvRewardContent
					.setBackgroundResource(R.drawable.ic_reward_copper);
			break;
		default:
			break;
		}

		// Runs after the user lookup, so the name text ends up as RNAME whichever branch above
		// ran.
		viewHolder.tvRewardName.setText(mRewardInfo.getRNAME());
		// The row time and the teacher time below both come from CREATETIME, formatted by
		// getFormatTime and parseTime respectively.
		viewHolder.tvRewardTime.setText(AllUtill.getFormatTime(mRewardInfo
				.getCREATETIME()));
		viewHolder.tvRewardContent.setText(mRewardInfo.getRNAME()
				+ " 同学\n" + mRewardInfo.getCONTENT());
		viewHolder.tvRewardTeacherTime.setText(DateUtil.parseTime(mRewardInfo
				.getCREATETIME()));
		// An empty CNAME sets an empty string, so a recycled row never keeps the previous
		// teacher's name.
		viewHolder.tvRewardTeacherName.setText(!StringUtil
				.isEmpty(mRewardInfo.getCNAME()) ? mRewardInfo.getCNAME() : "");
		// A zero count shows blank text instead of 0; the comment count below works the same way.
		viewHolder.tvRewardZan.setText(mRewardInfo.getZCOUNT() != 0 ? String
				.valueOf(mRewardInfo.getZCOUNT()) : "");
		viewHolder.tvRewardComment.setText(mRewardInfo.getPCOUNT() != 0 ? String
				.valueOf(mRewardInfo.getPCOUNT()) : "");

		viewHolder.tvRewardContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the item through the final position captured at bind time. REWARDID is
				// passed as reward_id and RIDS as rid to the detail screen.
				Intent intent = new Intent(mContext, RewardDetailAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reward_id", getItem(position).getREWARDID());
				bundle.putString("rid", getItem(position).getRIDS());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		viewHolder.ivRewardZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		viewHolder.ivRewardComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView ivRewardHead;// 头像
		TextView tvRewardName;// 表扬学生姓名
		TextView tvRewardTime;// 表扬时间
		TextView tvRewardContent;// 表扬内容
		TextView tvRewardTeacherTime;// 表扬时间
		TextView tvRewardTeacherName;// 表扬老师姓名
		ImageView ivRewardZan;// 赞log
		ImageView ivRewardComment;// 评论log
		TextView tvRewardZan;// 赞人数
		TextView tvRewardComment;// 评论数
	}

}
