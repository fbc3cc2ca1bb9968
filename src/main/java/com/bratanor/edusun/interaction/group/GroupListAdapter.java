/*
 * Turns a list of GroupInfo into group_list_item rows, reusing inflated rows through a ViewHolder
 * stored as each view's tag. Each row's icon comes from the group's photo URL through the shared
 * ImageLoader, or else from a class or a plain group drawable, depending on whether a class id is
 * set. A gap view appears on a row that has no class id when the row before it has one.
 */
package com.bratanor.edusun.interaction.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Held by reference, so getCount and getView read the caller's list directly, and changes to
     * it appear after notifyDataSetChanged.
     */
    List<GroupInfo> mGroupList;
    ImageLoader mImageLoader;

    public GroupListAdapter(Context context, List<GroupInfo> items, ImageLoader imageload) {
        mContext = context;
        mGroupList = items;
        mImageLoader = imageload;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled view, and caches the child lookups in the holder
        // for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item, parent, false);
            holder.gap = convertView.findViewById(R.id.gap);
            holder.headImageView = (RoundedImageView) convertView.findViewById(R.id.headImageView);
            holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            holder.unread = (TextView) convertView.findViewById(R.id.unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupInfo group = mGroupList.get(position);
        if (!StringUtil.isEmpty(group.getPhotoUrl())) {
            mImageLoader.DisplayImage(group.getPhotoUrl(), holder.headImageView);
        } else if (!StringUtil.isEmpty(group.getClassId())) {
            holder.headImageView.setImageResource(R.drawable.default_ic_class);
        } else {
            holder.headImageView.setImageResource(R.drawable.default_ic_group);
        }
        holder.groupName.setText(group.getName());
        // 班级群与普通群之间显示分隔
        if (position > 0 && !StringUtil.isEmpty(getItem(position - 1).getClassId()) && StringUtil.isEmpty(group.getClassId())) {
            holder.gap.setVisibility(View.VISIBLE);
        } else {
            // Set explicitly because a recycled view may still have the gap visible from an
            // earlier row.
            holder.gap.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        View gap;
        RoundedImageView headImageView;
        TextView groupName;
        TextView unread;
    }
}
