package com.bratanor.edusun.interaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.data.MsgCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InteractionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ChatMessage> mMessageInfos;
	private ImageLoader mHeadImageLoader;
	private Context mContext;

	/**
	 * The adapter keeps the caller's list, not a copy. Sorting, removing and clearing change that
	 * list.
	 */
	public InteractionAdapter(List<ChatMessage> messageInfos, Context context,
			ImageLoader headImageLoader) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMessageInfos = messageInfos;
		this.mHeadImageLoader = headImageLoader;
	}

	public void addAllData(List<ChatMessage> messageInfos) {
		this.mMessageInfos = messageInfos;
		/**
		 * 排序
		 */
		Collections.sort(mMessageInfos, new Comparator<ChatMessage>() {
			@Override
			public int compare(ChatMessage lhs, ChatMessage rhs) {
				// Newest first: rhs is compared to lhs.
				return rhs.getTime().compareTo(lhs.getTime());
			}
		});
		notifyDataSetChanged();
	}

	public void addNewData(ChatMessage chatMessage) {
		// Rows are matched by sender id and the first match is updated in place. If none matches,
		// currentPosition stays 0, the check on row 0 fails, and the message is inserted at the
		// top.
		int currentPosition = 0;
		if (!ListUtils.isEmpty(mMessageInfos)) {
			for (int i = 0; i < mMessageInfos.size(); i++) {
				ChatMessage cMessage = mMessageInfos.get(i);
				if (cMessage.getFromId().equals(chatMessage.getFromId())) {
					currentPosition = i;
					break;
				}
			}
			if (getItem(currentPosition).getFromId().equals(
					chatMessage.getFromId())) {
				getItem(currentPosition).setContent(chatMessage.getContent());
				getItem(currentPosition).setMediaType(
						chatMessage.getMediaType());
				getItem(currentPosition).setTime(chatMessage.getTime());
				// toId is copied only for group messages (1) and the name only for private ones
				// (2). The group row uses toId to build its sender prefix.
				if (chatMessage.getMsgType() == 1) {
					getItem(currentPosition).setToId(chatMessage.getToId());
				}
				if (chatMessage.getMsgType() == 2) {
					getItem(currentPosition).setName(chatMessage.getName());
				}
			} else {
				mMessageInfos.add(0, chatMessage);
			}
			/**
			 * 排序，通知置顶
			 */
			Collections.sort(mMessageInfos, new Comparator<ChatMessage>() {
				@Override
				public int compare(ChatMessage lhs, ChatMessage rhs) {
					// Notices (type 3) on the left are placed first. Everything else is ordered
					// newest first.
					return lhs.getMsgType() == 3 ? -1
							: rhs.getTime().compareTo(lhs.getTime());
				}
			});
			notifyDataSetChanged();
		} else {
			return;
		}
	}

	public void remove(int position) {
		mMessageInfos.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll() {
		if (!ListUtils.isEmpty(mMessageInfos)) {
			mMessageInfos.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return !ListUtils.isEmpty(mMessageInfos) ? mMessageInfos.size() : 0;
	}

	@Override
	public ChatMessage getItem(int position) {
		return mMessageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		com.bratanor.edusun.interaction.InteractionAdapter.ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.interaction_list_item,
					parent, false);
			/**
			 * 初始化 notice
			 */
			holder.notice = (RelativeLayout) convertView
					.findViewById(R.id.notice);
			holder.noticeTitle = (TextView) convertView
					.findViewById(R.id.noticeTitle);
			holder.noticeData = (TextView) convertView
					.findViewById(R.id.noticeDate);
			holder.noticeContent = (TextView) convertView
					.findViewById(R.id.noticeContent);
			/**
			 * 初始化 news
			 */
			holder.news = (RelativeLayout) convertView.findViewById(R.id.news);
			holder.newsTitle = (TextView) convertView
					.findViewById(R.id.newsTitle);
			holder.newsData = (TextView) convertView
					.findViewById(R.id.newsDate);
			holder.newsContent = (TextView) convertView
					.findViewById(R.id.newsContent);
			/**
			 * 初始化 interaction
			 */
			holder.interaction = (RelativeLayout) convertView
					.findViewById(R.id.interaction);
			holder.interactionHead = (RoundedImageView) convertView
					.findViewById(R.id.interactionHead);
			holder.interactionName = (TextView) convertView
					.findViewById(R.id.interactionName);
			holder.interactionDate = (TextView) convertView
					.findViewById(R.id.interactionDate);
			holder.interactionMessage = (TextView) convertView
					.findViewById(R.id.interactionMessage);
			holder.interactionUnread = (TextView) convertView
					.findViewById(R.id.interactionUnread);
			convertView.setTag(holder);
		} else {
			holder = (com.bratanor.edusun.interaction.InteractionAdapter.ViewHolder) convertView
					.getTag();
		}
		ChatMessage messageInfo = getItem(position);
		int type = messageInfo.getMsgType();
		if (type == 3) {// 通知
			holder.notice.setVisibility(View.VISIBLE);
			holder.news.setVisibility(View.GONE);
			holder.interaction.setVisibility(View.GONE);
			holder.noticeTitle.setText(messageInfo.getName());
			holder.noticeContent.setText(messageInfo.getContent());
			holder.noticeData.setText(DateUtil
					.getTimeDisplay(DateUtil.formatDate(messageInfo.getTime())));
		}
		if (type == 4) {// 资讯
			holder.notice.setVisibility(View.GONE);
			holder.news.setVisibility(View.VISIBLE);
			holder.interaction.setVisibility(View.GONE);
			holder.newsTitle.setText(messageInfo.getName());
			holder.newsContent.setText(messageInfo.getContent());
			holder.newsData.setText(DateUtil.getTimeDisplay(DateUtil
					.formatDate(messageInfo.getTime())));
		}
		if (type == 2) {// 私信
			if (!StringUtil.isEmpty(messageInfo.getHead())) {
				mHeadImageLoader.DisplayImage(messageInfo.getHead(),
						holder.interactionHead);
			} else {
				holder.interactionHead
						.setImageResource(R.drawable.icon_head_small);
			}
			loadUserDataType(messageInfo, holder);
		}
		if (type == 1) {// 群聊私信
			// The group is looked up by the sender id with its domain cut off. A null group shows
			// the plain group icon.
			GroupInfo group = DbUtil.getInstance().getGroupInfoById(
					InteractionUtil.cutGroupDomain(messageInfo.getFromId()));
			String childName = "";
			// No prefix is shown when toId is the current user. Otherwise the prefix is built from
			// toId.
			if (!StaticData.getInstance().getUserID()
					.equals(messageInfo.getToId())) {
				UserInfo userInfo = DbUtil.getInstance().getUserInfoById(
						messageInfo.getToId());
				if (userInfo != null && group != null) {
					// In a class group, a parent is shown by the names of their students
					// in that class, joined by spaces. Otherwise the remark is preferred over the
					// real name.
					if (!StringUtil.isEmpty(group.getClassId())
							&& userInfo.getRoleId() == UserInfo.ROLE_PARENT
							&& !ListUtils.isEmpty(userInfo.getStudents())) {
						for (int i = 0; i < userInfo.getStudents().size(); i++) {
							if (group.getClassId().equals(
									userInfo.getStudents().get(i).getClsId())) {
								childName += userInfo.getStudents().get(i)
										.getRealName();
								if (i < userInfo.getStudents().size() - 1) {
									childName += " ";
								}
							}
						}
					} else {
						if (userInfo.getRemark() == null) {
							childName = userInfo.getRealName();
						} else {
							childName = userInfo.getRemark();
						}
					}
				} else {
					// Without both the user and the group on record, the raw toId is shown.
					childName = messageInfo.getToId();
				}
			}
			loadGroupDataType(messageInfo, holder, childName);
			if (group != null && !StringUtil.isEmpty(group.getClassId())) {
				holder.interactionHead
						.setImageResource(R.drawable.default_ic_class);
			} else {
				holder.interactionHead
						.setImageResource(R.drawable.default_ic_group);
			}
		}
		if (type == 2
				|| type == 1) {
			holder.notice.setVisibility(View.GONE);
			holder.news.setVisibility(View.GONE);
			holder.interaction.setVisibility(View.VISIBLE);
			// The badge hides at 0 or below and caps at "99+", so 150 shows "99+" and 42 shows
			// "42".
			int U_RureadCount = MsgCache.getUnRead(messageInfo.getFromId());
			if (U_RureadCount > 0) {
				holder.interactionUnread.setVisibility(View.VISIBLE);
			}
			if (U_RureadCount <= 0) {
				holder.interactionUnread.setVisibility(View.GONE);
			}
			if (U_RureadCount > 99) {
				holder.interactionUnread.setText("99+");
			} else {
				holder.interactionUnread.setText(String.valueOf(U_RureadCount));
			}
			if (!StringUtil.isEmpty(messageInfo.getName())) {
				holder.interactionName.setText(messageInfo.getName());
			} else {
				// With no name stored, the sender id is shown.
				holder.interactionName.setText(messageInfo.getFromId());
			}
			holder.interactionDate.setText(DateUtil
					.getTimeDisplay(DateUtil.formatDate(messageInfo.getTime())));
		}
		return convertView;
	}

	private void loadUserDataType(ChatMessage messageInfo, ViewHolder holder) {
		switch (messageInfo.getMediaType()) {
		case 0:
			holder.interactionMessage
					.setText(ExpressionUtil
							.convertNormalStringToSpannableString(mContext,
									messageInfo.getContent()));
			break;
		case 1:
			holder.interactionMessage.setText("[图片]");
			break;
		case 2:
			holder.interactionMessage.setText("[语音]");
			break;
		case 3:
			holder.interactionMessage.setText("[位置]");
			break;
		case 4:
			holder.interactionMessage.setText("[文件]");
			break;
		case 6:
			holder.interactionMessage.setText("[视频]");
			break;
		}
	}

	private void loadGroupDataType(ChatMessage messageInfo, ViewHolder holder,
			String name) {
		String childName = "";
		if (!StringUtil.isEmpty(name)) {
			// A non-empty name gives a prefix like "Tom: " before the content.
			childName += name + ": ";
		}
		switch (messageInfo.getMediaType()) {
		case 0:
			// Only text content goes through expression conversion, with the prefix included in
			// it.
			holder.interactionMessage.setText(ExpressionUtil
					.convertNormalStringToSpannableString(mContext, childName
							+ messageInfo.getContent()));
			break;
		case 1:
			holder.interactionMessage.setText(childName + "[图片]");
			break;
		case 2:
			holder.interactionMessage.setText(childName + "[语音]");
			break;
		case 3:
			holder.interactionMessage.setText(childName + "[位置]");
			break;
		case 4:
			holder.interactionMessage.setText(childName + "[文件]");
			break;
		case 6:
			holder.interactionMessage.setText(childName + "[视频]");
			break;
		}
	}

	private static class ViewHolder {
		/**
		 * notice
		 */
		RelativeLayout notice;
		TextView noticeTitle;
		TextView noticeData;
		TextView noticeContent;
		/**
		 * news
		 */
		RelativeLayout news;
		TextView newsTitle;
		TextView newsData;
		TextView newsContent;
		/**
		 * interaction
		 */
		RelativeLayout interaction;
		RoundedImageView interactionHead;
		TextView interactionName;
		TextView interactionDate;
		TextView interactionMessage;
		TextView interactionUnread;
	}
}
