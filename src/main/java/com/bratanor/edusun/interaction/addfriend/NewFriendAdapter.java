/*
 * Adapts a list of NewFriend entries to rows showing a head image, the name with children, a
 * group-join label and either an agree button or an added label. The agree button flips the entry
 * to STAT_AGREED and updates the row at once. It then hands the same entry to the registered
 * OnAgreeListener, which sends the request and may set the status back. getList and setList expose
 * the backing list itself, so the owner can clear or replace it and must call notifyDataSetChanged
 * afterwards.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

    private Context mContext;
    private List<NewFriend> mList;
    private ImageLoader mImageLoader;
    /**
     * Holds at most one listener; addOnAgreeListener replaces any earlier one, and with none set
     * the agree button only updates the row.
     */
    private OnAgreeListener mOnAgreeListener;

    public NewFriendAdapter(Context context, List<NewFriend> list, ImageLoader imageLoader) {
        mContext = context;
        mList = list;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NewFriend getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addfriend_newfriend_list_item, parent, false);
            holder.headImageView = (RoundedImageView) convertView.findViewById(R.id.headImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.applyJoinGroup = (TextView) convertView.findViewById(R.id.applyJoinGroup);
            holder.addedTextView = (TextView) convertView.findViewById(R.id.addedTextView);
            holder.agreeButton = (Button) convertView.findViewById(R.id.agreeButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewFriend info = getItem(position);
        // getHeadUrl may rewrite a relative path in the entry on its first call, so the second
        // call here gets the same absolute URL.
        if (!StringUtil.isEmpty(info.getHeadUrl())) {
            mImageLoader.DisplayImage(info.getHeadUrl(), holder.headImageView);
        } else {
            // Setting the default explicitly keeps a recycled row from showing the previous
            // entry's picture.
            holder.headImageView.setImageResource(R.drawable.icon_head_small);
        }

        // Children follow in parentheses, separated by single spaces: user "Wang" with children
        // "A" and "B" shows "Wang(A B)"; with no children only the user name is shown.
        StringBuilder sb = new StringBuilder();
        sb.append(info.getUsername());
        if (!ListUtils.isEmpty(info.getStudentList())) {
            sb.append("(");
            for (int i = 0; i < info.getStudentList().size(); i++) {
                sb.append(info.getStudentList().get(i).getRealName());
                if (i != info.getStudentList().size() - 1) {
                    sb.append(" ");
                }
            }
            sb.append(")");
        }
        holder.nameTextView.setText(sb.toString());

        // A non-empty group id marks a group-join request and shows the join-group label.
        if (!StringUtil.isEmpty(info.getGroupId())) {
            holder.applyJoinGroup.setVisibility(View.VISIBLE);
        } else {
            holder.applyJoinGroup.setVisibility(View.GONE);
        }

        // Only STAT_AGREED hides the button; both pending statuses show it.
        if (info.getStatus() == NewFriend.STAT_AGREED) {
            holder.addedTextView.setVisibility(View.VISIBLE);
            holder.agreeButton.setVisibility(View.GONE);
        } else {
            holder.addedTextView.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Pending friend requests open the detail screen with type 2 and agreed ones with
                // type 3; pending group-join rows and any other status do nothing on tap.
                if (info.getStatus() == NewFriend.STAT_FOR_AGREE) {
                    intent.putExtra("type", 2);
                    intent.putExtra("userId", info.getUserId());
                } else if (info.getStatus() == NewFriend.STAT_AGREED) {
                    intent.putExtra("type", 3);
                    intent.putExtra("userId", info.getUserId());
                } else {
                    return;
                }
                mContext.startActivity(intent);
            }
        });

        holder.agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changes the shared entry object and this row's views directly, without
                // notifyDataSetChanged, before the listener runs.
                info.setStatus(NewFriend.STAT_AGREED);
                holder.addedTextView.setVisibility(View.VISIBLE);
                holder.agreeButton.setVisibility(View.GONE);
                if (mOnAgreeListener != null) {
                    mOnAgreeListener.onAgree(info);
                }
            }
        });
        return convertView;
    }

    public void addOnAgreeListener(OnAgreeListener listener) {
        mOnAgreeListener = listener;
    }

    public List<NewFriend> getList() {
        return mList;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged to refresh the rows.
     */
    public void setList(List<NewFriend> list) {
        mList = list;
    }

    private static class ViewHolder {
        RoundedImageView headImageView;
        TextView nameTextView;
        TextView addedTextView;
        Button agreeButton;
        TextView applyJoinGroup;
    }

    public interface OnAgreeListener {
        void onAgree(NewFriend newFriend);
    }

}
