package com.bratanor.edusun.interaction.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

/**
 * Binds a list of UserInfo to rows showing an optional letter header, an avatar and the real name.
 * A row's section is the character code of the first letter of its namePy, and its header shows
 * only when getPositionForSection finds that same row first, so the list must be sorted with equal
 * initials together. A row tap casts the context to ContactsActivity: in forward mode it calls
 * send, otherwise it opens DetailActivity with type 3 and the user id.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * This is the caller's list reference and must be non-null, because getCount calls size on it.
     */
    private List<UserInfo> list = null;
    private Context mContext;
	private ImageLoader mImageLoader = null;

    public ContactsAdapter(Context mContext, List<UserInfo> list, ImageLoader imageLoader) {
        this.mContext = mContext;
        this.list = list;
        mImageLoader = imageLoader;
    }

    public void updateListView(List<UserInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids change whenever the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_list_item, parent, false);            
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.contactsLayout = (RelativeLayout) convertView.findViewById(R.id.contactsRelativeLayout);
            viewHolder.contactsHead = (RoundedImageView) convertView.findViewById(R.id.contactsHead);
            viewHolder.contactsName = (TextView) convertView.findViewById(R.id.contactsName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final UserInfo userInfo = list.get(position);

        // Example: namePy "Zhang" gives section 90 ('Z'). If the first row whose initial is 'Z' is
        // this position, the header is shown. An empty namePy makes charAt throw.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            // The header shows the whole namePy, not only its first letter.
            viewHolder.catalog.setText(userInfo.getNamePy());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(userInfo.getHeadUrl())) {
        	mImageLoader.DisplayImage(userInfo.getHeadUrl(), viewHolder.contactsHead);
        }
        else {
			// The else branch matters because a recycled row would otherwise keep the previous
			// contact's avatar.
			viewHolder.contactsHead.setImageResource(R.drawable.icon_head_small);
        }
        viewHolder.contactsName.setText(userInfo.getRealName());
        // The listener is set again on every bind, so a recycled row captures the current
        // userInfo, not the one it last displayed.
        viewHolder.contactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {        
            	// The cast requires the adapter to be built with a ContactsActivity context.
            	if (((ContactsActivity) mContext).getType() == ContactsActivity.TYPE_FORWARD) {
            		// 是转发消息
            		((ContactsActivity) mContext).send(userInfo);
            		return;
            	}
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("userId", userInfo.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    public int getSectionForPosition(int position) {
        return list.get(position).getNamePy().charAt(0);
    }

    public int getPositionForSection(int section) {
        // A linear scan that getView runs once per bound row, uppercasing each initial before
        // comparing it with the section.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = (list.get(i)).getNamePy();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 when no row has that initial; ContactsActivity checks for it before scrolling.
        return -1;
    }

    private static class ViewHolder {
        TextView catalog;
        RelativeLayout contactsLayout;
        RoundedImageView contactsHead;
        TextView contactsName;
    }


    public Object[] getSections() {
        // No section array is provided; only the two position lookups above are used.
        return null;
    }
}
