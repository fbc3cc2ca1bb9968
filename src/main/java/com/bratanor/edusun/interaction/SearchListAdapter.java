/*
 * Backs a search-result list that shows either users or groups, chosen by which constructor is
 * used. The user constructor leaves the group list unset and the group constructor leaves the user
 * list unset. The isGroup flag then steers getCount, getItem, getView and the click handler to the
 * matching list. Each row is bound through a cached holder. Tapping a row opens either a group
 * conversation or the contact detail screen, then posts a message whose obj is "finish" to the
 * supplied handler.
 */
package com.bratanor.edusun.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private List<UserInfo> list;
    private List<GroupInfo> grouplist;
    private Context mContext;
    private Handler uiHandler;
    private ImageLoader imageLoader;
    /**
     * Stays false for the four-argument constructor; only the five-argument constructor sets it,
     * and every list access branches on it, so it must agree with whichever list was supplied.
     */
    private boolean isGroup = false;

    public SearchListAdapter(Context context, Handler handler, List<UserInfo> list, ImageLoader imageLoader) {
        mContext = context;
        this.list = list;
        this.uiHandler = handler;
        this.imageLoader = imageLoader;
    }

    /**
     * The isGroup argument is stored as given; only with true do rows come from grouplist.
     */
    public SearchListAdapter(Context context, Handler handler, List<GroupInfo> grouplist, ImageLoader imageLoader, boolean isGroup) {
        mContext = context;
        this.grouplist = grouplist;
        this.uiHandler = handler;
        this.imageLoader = imageLoader;
        this.isGroup = isGroup;
    }

    @Override
    public int getCount() {
        return isGroup ? grouplist.size() : list.size();
    }

    @Override
    public Object getItem(int position) {
        return isGroup ? grouplist.get(position) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses the holder stored in the view's tag when the list recycles a row, so findViewById
        // runs only when a row is first inflated.
        ViewHoler holer = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_list_item, parent, false);
            holer = new ViewHoler();
            holer.head = (RoundedImageView) convertView.findViewById(R.id.friendlist_row_image);
            holer.name = (TextView) convertView.findViewById(R.id.friendlist_row_nick);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }

        if (isGroup) {
            GroupInfo mEntry = grouplist.get(position);
            holer.name.setText(mEntry.getName());
            // A group with no class id gets the plain group icon; one with a class id gets the
            // class icon.
            if (StringUtil.isEmpty(mEntry.getClassId())) {
                holer.head.setBackgroundResource(R.drawable.default_ic_group);
            } else {
                holer.head.setBackgroundResource(R.drawable.default_ic_class);
            }
        } else {
            UserInfo mEntry = list.get(position);
            holer.name.setText(mEntry.getRealName());
            // Resets the head to the default first, so a recycled row does not keep the previous
            // user's picture when this entry has no head URL.
            imageLoader.setDefaultImage(holer.head, 0);
            if (!StringUtil.isEmpty(mEntry.getHeadUrl())) {
                imageLoader.DisplayImage(mEntry.getHeadUrl(), holer.head);
            }
        }

        // The listener is replaced on every bind, so a recycled view always acts on the position
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroup) {
                    GroupInfo entry = new GroupInfo();
                    entry = grouplist.get(position);
                    UIHelper.showGroupConversation(mContext, entry);
                    // The handler is told only after the next screen has been started; the same
                    // "finish" message is sent in both branches.
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = "finish";
                    uiHandler.sendMessage(msg);
                } else {
                    UserInfo entry1 = new UserInfo();
                    entry1 = list.get(position);
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    // type 3 is the same value NewFriendAdapter sends when opening an
                    // already-agreed contact.
                    intent.putExtra("type", 3);
                    intent.putExtra("userId", entry1.getId());
                    mContext.startActivity(intent);
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = "finish";
                    uiHandler.sendMessage(msg);
                }

            }
        });
        return convertView;
    }

    static class ViewHoler {
        RoundedImageView head;
        TextView name;
    }

}
