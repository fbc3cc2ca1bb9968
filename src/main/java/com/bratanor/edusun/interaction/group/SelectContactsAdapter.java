/*
 * Binds sorted contacts to rows with a pinyin heading, avatar, name and checkbox, and keeps the
 * selection in a parallel integer list: 0 unticked, 1 ticked, 2 ticked but disabled. Tapping a row
 * clicks its checkbox. An enabled checkbox writes its state into the list and passes the whole
 * list to the OnSelectListener. getView uses the SectionIndexer methods to decide which row starts
 * a new letter group. The getters and setters hand the same list objects to and from the caller
 * rather than copies.
 */
package com.bratanor.edusun.interaction.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsAdapter extends BaseAdapter implements SectionIndexer {

    private List<UserInfo> mUserList = null;
    /**
     * Indexed by the same position as mUserList; getView and the checkbox listener both rely on
     * that alignment.
     */
    private List<Integer> checkList = null;// 用来记录checkbox是否选中
    private Context mContext;
    private ImageLoader mImageLoader;

    private OnSelectListener mOnSelectListener;

    public SelectContactsAdapter(Context context, List<UserInfo> list, ImageLoader imageLoader, OnSelectListener SelectListener) {
        mContext = context;
        mUserList = list;
        mImageLoader = imageLoader;
        // Starts with one 0 per contact, so the constructor needs a non-null list.
        checkList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            checkList.add(0);
        }
        this.mOnSelectListener = SelectListener;
    }

    @Override
    public int getCount() {
        return this.mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        RelativeLayout contactsRelativeLayout;
        TextView catalog;
        RoundedImageView contactsIcon;
        TextView contactsName;
        CheckBox contactsCheckBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo = mUserList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_select_contacts_list_item, parent, false);
            viewHolder.contactsRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.contactsRelativeLayout);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.contactsIcon = (RoundedImageView) convertView.findViewById(R.id.contactsIcon);
            viewHolder.contactsName = (TextView) convertView.findViewById(R.id.contactsName);
            viewHolder.contactsCheckBox = (CheckBox) convertView.findViewById(R.id.contactsCheckBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row shows the heading only if it is the first row whose uppercased namePy starts with
        // this row's first character. E.g. rows 3 and 4 both starting with 'B' put the heading on
        // row 3 only. The heading text is the row's full namePy.
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的位置，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(userInfo.getNamePy());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        final ViewHolder holder = viewHolder;
        // Reassigned on each bind so that a recycled view always acts on its current holder.
        viewHolder.contactsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.contactsCheckBox.performClick();
            }
        });
        // 显示头像
        String photoUrl = mUserList.get(position).getHeadUrl();
        // Rows without a head URL get the default icon, which also replaces any image left on a
        // recycled view.
        if (!StringUtil.isEmpty(photoUrl)) {
            mImageLoader.DisplayImage(photoUrl, viewHolder.contactsIcon);
        } else {
            viewHolder.contactsIcon.setImageResource(R.drawable.icon_head_small);
        }
        viewHolder.contactsName.setText(userInfo.getRealName());
        // Attached before the setChecked calls below, so binding itself fires it when a recycled
        // box changes state; it then writes the value being bound. Locked rows are ignored because
        // their box is disabled first.
        viewHolder.contactsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.contactsCheckBox.isEnabled()) {
                    checkList.set(position, isChecked ? 1 : 0);
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelect(checkList);
                    }
                }
            }
        });
        // Each branch calls setEnabled before setChecked so that the listener sees the row's final
        // enabled state.
        if (!ListUtils.isEmpty(checkList) && checkList.get(position) == 1) {
            viewHolder.contactsCheckBox.setEnabled(true);
            viewHolder.contactsCheckBox.setChecked(true);
        } else if (!ListUtils.isEmpty(checkList) && checkList.get(position) == 2) {
            viewHolder.contactsCheckBox.setEnabled(false);
            viewHolder.contactsCheckBox.setChecked(true);
        } else {
            viewHolder.contactsCheckBox.setEnabled(true);
            viewHolder.contactsCheckBox.setChecked(false);
        }

        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the first char of namePy as the section number, without uppercasing it.
        return mUserList.get(position).getNamePy().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan over all rows; -1 when none matches, which leaves the heading hidden.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mUserList.get(i).getNamePy();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public List<UserInfo> getUserList() {
        return mUserList;
    }

    public void setUserList(List<UserInfo> mUserList) {
        this.mUserList = mUserList;
    }

    public List<Integer> getCheckList() {
        return checkList;
    }

    /**
     * Replaces the shared reference; the new list should hold one entry per user, since rows index
     * it by position.
     */
    public void setCheckList(List<Integer> checkList) {
        this.checkList = checkList;
    }

    /**
     * Receives the shared check list after each change on an enabled checkbox.
     */
    public interface OnSelectListener {
        void onSelect(List<Integer> checkList);
    }
}
