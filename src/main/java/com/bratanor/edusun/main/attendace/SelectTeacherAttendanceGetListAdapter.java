/*
 * Binds a list of UserInfo rows, each showing a round head image and a name, and reuses row views
 * through a ViewHolder stored in the view tag. Images go through the ImageLoader passed to the
 * constructor. Tapping a row sends that row's UserInfo to the supplied Handler as message what 0,
 * so the owning screen decides what a selection does.
 */
package com.bratanor.edusun.main.attendace;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

public class SelectTeacherAttendanceGetListAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater infater;
    /**
     * Reassigned on every getView call, so it only refers to the current row during one bind and
     * must not be read outside getView.
     */
    ViewHolder holder;
    private List<UserInfo> mUserInfoList;
    private ImageLoader trendimageLoaderd;
    private Handler mHandler;

    public SelectTeacherAttendanceGetListAdapter(Context context, List<UserInfo> list, ImageLoader image, Handler handler) {
        this.mContext = context;
        this.mUserInfoList = list;
        this.infater = LayoutInflater.from(mContext);
        this.trendimageLoaderd = image;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {// 组件集合大小
        // A null list is treated as empty, so the ListView shows no rows instead of throwing.
        return (mUserInfoList == null) ? 0 : mUserInfoList.size();
    }

    @Override
    public Object getItem(int position) {// 取得给定位置数据
        return mUserInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {// 取得给定位置ID
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {// 取得 给定 位置 组件View
        final UserInfo userInfo = mUserInfoList.get(position);
        if (convertView == null) {
            convertView = infater.inflate(R.layout.student_attendance_row_getlist_adapter, null);
            holder = new ViewHolder();
            holder.head = (RoundedImageView) convertView.findViewById(R.id.stu_attend_head_getlist_adapter_imageview);
            holder.stuName = (TextView) convertView.findViewById(R.id.attend_tv_user_getlist_adapter_stuname_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        trendimageLoaderd.setDefaultImage(holder.head, userInfo.getRoleId());
        // An empty head URL uses the local small head icon; role ids 2 and 4 and all other roles
        // get the same drawable.
        if (userInfo.getHeadUrl().equals("")) {
            int type = userInfo.getRoleId();
            if (type == 2 || type == 4) {
                holder.head.setImageResource(R.drawable.icon_head_small);
            } else {
                holder.head.setImageResource(R.drawable.icon_head_small);
            }
        } else {
            // Removes all whitespace and forces a .jpg suffix, e.g. "head/12 3" becomes
            // "head/123.jpg", while "a.jpg" stays unchanged.
            String imagrOneUrl = userInfo.getHeadUrl().replaceAll("\\s", "");
            if (!imagrOneUrl.endsWith(".jpg")) {
                imagrOneUrl = imagrOneUrl + ".jpg";
            }
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            trendimageLoaderd.DisplayImage(imagrOneUrl, (Activity) mContext, holder.head);
        }
        // When a students list is present, the first student's name is shown instead of the user's
        // own name; a non-null but empty list throws IndexOutOfBoundsException.
        if (userInfo.getStudents() != null) {
            holder.stuName.setText(userInfo.getStudents().get(0).getRealName());
        } else {
            holder.stuName.setText(userInfo.getRealName());
        }

        // The listener is set again on every bind so that a recycled row sends the UserInfo it
        // currently shows, not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage ties the message to mHandler, so sendMessage delivers it on that
                // handler's thread.
                final Message msg = mHandler.obtainMessage();
                msg.obj = userInfo;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        RoundedImageView head;// 用户headimg
        TextView stuName;// 用户名称
    }

}
