/*
 * Draws one grid tile per user: a round head image, a name, a check icon and a leave label. It
 * reads the activity's selection list and leave list without changing them. The activity edits
 * those lists and either calls notifyDataSetChanged or sets icons on tapped tiles itself. Each
 * call inflates a fresh view, so no state carries over between tiles.
 */
package com.bratanor.edusun.main.attendace;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.List;

public class StudentAttendanceTableAdapter extends BaseAdapter {
private List<UserInfo> tdList;
private LayoutInflater inflater;
private Context mContext;
private List<String> mStuIdList;
private List<StudentAttendanceTableActivity.LevelStudent> LevelS;
private ImageLoader trendimageLoaderd;

public StudentAttendanceTableAdapter(Context context,List<UserInfo> list,List<String> mStuIdList,List<StudentAttendanceTableActivity.LevelStudent> levels,ImageLoader image){
	this.mContext=context;
	this.inflater=LayoutInflater.from(mContext);
	this.tdList=list;
	this.mStuIdList = mStuIdList;
	this.LevelS=levels;
	this.trendimageLoaderd=image;
}
	public int getCount() {
		return tdList == null ? 0 : tdList.size(); 
	}

	public Object getItem(int position) {
		return (Object) tdList.get(position); 
	}
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		UserInfo userInfo=tdList.get(position);
		convertView=inflater.inflate(R.layout.student_attendance_table_gridview_item, null);
		RoundedImageView stuHdImage = (RoundedImageView) convertView.findViewById(R.id.student_attendance_table_adapter_hd_iv);	
		ImageView stuSelectBtn = (ImageView) convertView.findViewById(R.id.student_attendance_table_adapter_select_btn);
		TextView stuNameTv = (TextView)convertView.findViewById(R.id.student_attendance_table_adapter_tv);
		ImageView stuLeaveImg = (ImageView)convertView.findViewById(R.id.student_attendance_table_adapter_leave_img);
		//防止图片错位
		trendimageLoaderd.setDefaultImage(stuHdImage,userInfo.getRoleId());
		if (userInfo.getHeadUrl().equals("")) {
			switch (userInfo.getRoleId()) {
			case 2:
				stuHdImage.setImageResource(R.drawable.icon_head_small);
				break;
			case 4:
				stuHdImage.setImageResource(R.drawable.icon_head_small);
				break;
			default:
				stuHdImage.setImageResource(R.drawable.icon_head_small);
				break;
			}
		} else {
			// Whitespace is stripped and ".jpg" is appended when missing, e.g. "a/b c" becomes
			// "a/bc.jpg".
			String imagrOneUrl = userInfo.getHeadUrl().replaceAll("\\s", "");
			if (imagrOneUrl.endsWith(".jpg")) {
				trendimageLoaderd.DisplayImage(imagrOneUrl, (Activity)mContext, stuHdImage);				
			} else {
				imagrOneUrl = imagrOneUrl + ".jpg";
				trendimageLoaderd.DisplayImage(imagrOneUrl, (Activity)mContext, stuHdImage);
			}
		}
		//用户名
		List<ChInfo> students = userInfo.getStudents();
		// A user with child records shows the first child's real name instead of its own.
		if(students != null){
			stuNameTv.setText(students.get(0).getRealName());
		}else{
			stuNameTv.setText(userInfo.getRealName());
		}
		//选中按钮是否显示
		if (null != mStuIdList && mStuIdList.size() > 0) {
			for (String iPos : mStuIdList) {
				if (userInfo.getId().equals(iPos)) {
					stuSelectBtn.setBackgroundResource(R.drawable.icon_public_select_normal);
					stuSelectBtn.setVisibility(View.VISIBLE);
					//隐藏请假标志
					stuLeaveImg.setVisibility(View.GONE);
					break;
				}
			}
		}
		//判断请假学生中是否存在该请假学生，存在则显示请假图标，否则不显示并是否隐藏选中标志
		if (null != LevelS && LevelS.size() > 0) {
			for (StudentAttendanceTableActivity.LevelStudent iPos : LevelS) {
				if (userInfo.getId().equals(iPos.getSID())) {
					if ("0".equals(iPos.getSTATUS())) {
						//如果请假，设置为显示
						stuLeaveImg.setBackgroundResource(R.drawable.att_leave_label);
						//显示请假标志
						stuLeaveImg.setVisibility(View.VISIBLE);
						//隐藏选中标志
						stuSelectBtn.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
		
		return convertView;
	}
}
