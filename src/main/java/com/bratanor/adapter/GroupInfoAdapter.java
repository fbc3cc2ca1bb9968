/*
 * Fills a grid with the members of a chat group. When the current user owns a group with no class
 * id, it adds two extra tiles, one for adding members and one for toggling delete mode. Those
 * tiles are blank GroupMemberInfo entries appended to the group's own member list, so getCount
 * includes them and getView tells them apart only by position. Clicks open a member's detail
 * screen, start contact selection for a result, flip delete mode, or post the removed member's id
 * to the given handler. updateMemberList replaces the list and appends the tiles again.
 */
package com.bratanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.interaction.group.SelectContactsActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {
	private Context context;
	private GroupInfo group;
	private Handler handler;
	private ImageLoader imageLoader;
	/**
	 * Delete mode: it shows remove badges on members and switches the delete tile's icon. It is
	 * reset to false when the member list is replaced.
	 */
	private boolean isDel = false;
	/**
	 * True only when the current user is the member with affiliation 1 in a group whose class id
	 * is empty.
	 */
	private boolean isOwner;

	public GroupInfoAdapter(Context context, GroupInfo group, Handler handler, ImageLoader imageLoader) {
		this.context = context;
		this.group = group;
		this.handler = handler;
		this.imageLoader = imageLoader;
		// Class groups, those with a non-empty class id, never get an owner here, so they never
		// show the add and delete tiles.
		if (StringUtil.isEmpty(group.getClassId()) && !ListUtils.isEmpty(group.getMemberList())) {
			for (GroupMemberInfo member : group.getMemberList()) {
				if (StaticData.getInstance().getUserID().equals(member.getMemberId())
						&& member.getAffiliation() == 1) {
					isOwner = true;
					break;
				}
			}
		}
		// This changes the group's own list, so anything else reading group.getMemberList() also
		// sees the two blank entries.
		if (isOwner) {
			// 添加 和 删除 按钮占位
			group.getMemberList().add(new GroupMemberInfo());
			group.getMemberList().add(new GroupMemberInfo());
		}
	}

	/**
	 * 切换删除联系人状态
	 */
	public void del() {
		isDel = !isDel;
		notifyDataSetChanged();
	}

	/**
	 * The passed list should hold real members only, since the placeholders are added again below.
	 * isOwner is only ever set to true here, so an earlier true value is kept.
	 */
	public void updateMemberList(List<GroupMemberInfo> memberList) {
		group.getMemberList().clear();
		group.getMemberList().addAll(memberList);
		if (StringUtil.isEmpty(group.getClassId()) && !ListUtils.isEmpty(group.getMemberList())) {
			for (GroupMemberInfo member : group.getMemberList()) {
				if (StaticData.getInstance().getUserID().equals(member.getMemberId())
						&& member.getAffiliation() == 1) {
					isOwner = true;
					break;
				}
			}
		}
		if (isOwner) {
			// 添加 和 删除 按钮占位
			group.getMemberList().add(new GroupMemberInfo());
			group.getMemberList().add(new GroupMemberInfo());
		}
		isDel = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty member list gives no cells, and getItem then returns null.
		return !ListUtils.isEmpty(group.getMemberList()) ? group.getMemberList().size() : 0;
	}

	@Override
	public GroupMemberInfo getItem(int position) {
		return !ListUtils.isEmpty(group.getMemberList()) ? group.getMemberList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Recycled views can come from any of the three branches below, so each branch sets
			// the visibility of every view in the holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_gv_item, parent, false);
			holder.head = (RoundedImageView) convertView.findViewById(R.id.image_photo);
			holder.img_add = (ImageView) convertView.findViewById(R.id.image_add);
			holder.img_del = (ImageView) convertView.findViewById(R.id.image_del);
			holder.del = (ImageView) convertView.findViewById(R.id.img_del);
			holder.owner = (ImageView) convertView.findViewById(R.id.img_owner);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Placeholder tiles are also looked up by their blank member id before the position check.
		GroupMemberInfo info = getItem(position);
		UserInfo userInfo = DbUtil.getInstance().getUserInfoById(info.getMemberId());
		// For an owner with 5 members the size is 7: positions 0–4 are members, 5 is the add tile
		// and 6 is the delete tile. For a non-owner every position is a member.
		if (position < group.getMemberList().size() - (isOwner ? 2 : 0)) {
			holder.head.setVisibility(View.VISIBLE);
			holder.img_add.setVisibility(View.GONE);
			holder.img_del.setVisibility(View.GONE);
			if (userInfo != null) {
				if (!StringUtil.isEmpty(userInfo.getHeadUrl())) {
					imageLoader.DisplayImage(userInfo.getHeadUrl(), holder.head);
				} else {
					holder.head.setImageResource(R.drawable.group_ic_member_head);
				}
			} else {
				holder.head.setImageResource(R.drawable.group_ic_member_head);
			}
			// In delete mode every member except the current user gets a remove badge. The owner
			// check below hides it again for the owner.
			if (isDel && (userInfo == null || !StaticData.getInstance().getUserID().equals(userInfo.getId()))) {
				holder.del.setVisibility(View.VISIBLE);
			} else {
				holder.del.setVisibility(View.GONE);
			}
			if (info.getAffiliation() == 1) {// 群主
				holder.del.setVisibility(View.GONE);
				holder.owner.setVisibility(View.VISIBLE);
			} else {
				holder.owner.setVisibility(View.GONE);
			}
			holder.name.setVisibility(View.VISIBLE);
			// 成员名字
			if (!StringUtil.isEmpty(info.getNickName()) && !info.getNickName().equals(info.getMemberId())) {
				holder.name.setText(info.getNickName());
			} else if (!StringUtil.isEmpty(group.getClassId()) && userInfo != null
					&& !ListUtils.isEmpty(userInfo.getStudents())) {
				List<String> list = new ArrayList<String>();
				for (ChInfo students : userInfo.getStudents()) {
					if (group.getClassId().equals(students.getClsId())) {
						list.add(students.getRealName());
					}
				}
				if (!ListUtils.isEmpty(list)) {
					String join = ListUtils.join(list, " ");
					holder.name.setText(join);
				} else {
					holder.name.setText(info.getMemberId());
				}
			} else if (userInfo != null) {
				holder.name.setText(userInfo.getRealName());
			} else {
				holder.name.setText(info.getMemberId());
			}
			// Captured for both click listeners below.
			final String uid = info.getMemberId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("type", 5);
					intent.putExtra("userId", uid);
					context.startActivity(intent);
				}
			});
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only reports the member id with what = -1; the handler decides what removal
					// does.
					Message msg = handler.obtainMessage();
					msg.what = -1;
					msg.obj = uid;
					msg.sendToTarget();
				}
			});
		} else if (isOwner && position == group.getMemberList().size() - 2) {
			// Add tile: it starts SelectContactsActivity for result code 1 with the group
			// attached, so the context must be an Activity.
			holder.head.setVisibility(View.INVISIBLE);
			holder.img_add.setVisibility(View.VISIBLE);
			holder.img_del.setVisibility(View.GONE);
			holder.name.setVisibility(View.INVISIBLE);
			holder.del.setVisibility(View.INVISIBLE);
			holder.owner.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).startActivityForResult(new Intent(context, SelectContactsActivity.class)
							.putExtra("group", group), 1);
				}
			});
		} else if (isOwner && position == group.getMemberList().size() - 1) {
			// Delete tile: clicking it flips isDel through del(), which redraws the grid.
			holder.head.setVisibility(View.INVISIBLE);
			holder.img_add.setVisibility(View.GONE);
			holder.img_del.setVisibility(View.VISIBLE);
			// The confirm icon shows while delete mode is on, and the delete icon otherwise.
			if (isDel) {
				holder.img_del.setImageResource(R.drawable.btn_sure_contact);
			} else {
				holder.img_del.setImageResource(R.drawable.btn_del_contact);
			}
			holder.del.setVisibility(View.INVISIBLE);
			holder.owner.setVisibility(View.GONE);
			holder.name.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					del();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		RoundedImageView head;
		ImageView img_add;
		ImageView img_del;
		TextView name;
		ImageView del;
		ImageView owner;
	}
}
