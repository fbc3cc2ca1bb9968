/*
 * Binds UserInfo rows for the roll-call list, each with a round head image and a name, reusing row
 * views through a ViewHolder kept in the view tag. It renders rows the same way as the selection
 * adapter but attaches no click handling. A position past the end of the list posts message 0 to
 * the adapter's own handler, whose cases all do nothing, and skips binding.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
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

/**
 * 显示学生列表的adapter适配器
 */
@SuppressLint("HandlerLeak")
public class StudentAttendanceGetListAdapter extends BaseAdapter {

    private List<UserInfo> mUserInfoList;
    private LayoutInflater infater;
    /**
     * Reassigned on every bind, so it only refers to the current row while getView runs.
     */
    ViewHolder holder;
    private Context mContext;
    private ImageLoader trendimageLoaderd;

    public StudentAttendanceGetListAdapter(Context context, List<UserInfo> list, ImageLoader image) {
        this.mContext = context;
        this.mUserInfoList = list;
        this.infater = LayoutInflater.from(mContext);
        this.trendimageLoaderd = image;
    }

    @Override
    public int getCount() {// 组件集合大小
        // A null list counts as zero rows.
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
        // For an out-of-range position nothing is inflated or bound, and the incoming convertView
        // is returned as is, which is null when no view is being recycled.
        if (position >= mUserInfoList.size()) {
            handler.sendEmptyMessage(0);
        } else {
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
            // An empty head URL uses the local small head icon, which is the same drawable for
            // role ids 2 and 4 and for every other role.
            if (userInfo.getHeadUrl().equals("")) {
                int type = userInfo.getRoleId();
                if (type == 2 || type == 4) {
                    holder.head.setImageResource(R.drawable.icon_head_small);
                }
                else {
                    holder.head.setImageResource(R.drawable.icon_head_small);
                }
            } else {
                // All whitespace is removed and ".jpg" appended when missing, e.g. "p/7 8" becomes
                // "p/78.jpg".
                String imagrOneUrl = userInfo.getHeadUrl().replaceAll("\\s", "");
                if (!imagrOneUrl.endsWith(".jpg")) {
                    imagrOneUrl = imagrOneUrl + ".jpg";
                }
                // Requires an Activity context; any other Context throws ClassCastException on
                // this cast.
                trendimageLoaderd.DisplayImage(imagrOneUrl, (Activity) mContext, holder.head);
            }
            // A present students list shows its first student's name; a non-null empty list throws
            // IndexOutOfBoundsException.
            if (userInfo.getStudents() != null) {
                holder.stuName.setText(userInfo.getStudents().get(0).getRealName());
            }
            else {
                holder.stuName.setText(userInfo.getRealName());
            }
        }
        return convertView;
    }


    /**
     * Bound to the thread that constructs the adapter; cases 0, 1 and the default all break
     * without doing anything.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 0:
                break;

            case 1:
                break;

            default:
                break;
            }
        }
    };

    static class ViewHolder {
        RoundedImageView head;// 用户headimg
        TextView stuName;// 学生名称
    }

}
