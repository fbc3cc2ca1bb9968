/*
 * Bottom popup menu for the publish screen, in two variants chosen by flag. One is a view/delete
 * menu for a picked photo, whose buttons each get a TpPhotoInputImgPopListener. The other is a
 * take/pick photo menu, whose buttons go to the caller's listener. Both constructors inflate their
 * layout first and then call MenuViewListen, which wires the cancel button and sets up the window,
 * so every inflated layout must contain trend_btn_cancel and pop_layout.
 */
package com.bratanor.edusun.friendlist.pubish;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bratanor.edusun.R;
import com.bratanor.util.VoiceProcess;

import java.util.List;
import java.util.Map;

/**
 * 发布分享、通知公告页面弹出多功能菜单弹出框对象
 *
 */
public class SelectPicPopupWindow extends PopupWindow{
	private Button btn_take_photo, btn_pick_photo, trend_btn_cancel;
	private View mMenuView;
	/** 功能:查看大图，删除 */
	public SelectPicPopupWindow(Activity context, List<Map<String, Object>> list, TrendPublishAdapter tpAdapter, ImageView img, VoiceProcess voicePro, int pos, int flag) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only flag 0 inflates a layout here, and MenuViewListen dereferences mMenuView, so
		// callers of this constructor pass 0.
		if(flag == 0){
			mMenuView = inflater.inflate(R.layout.photo_input_img_popmenu, null);  
			Button btn_look_photo = (Button) mMenuView.findViewById(R.id.btn_pop_look_photo);
			Button btn_delete_photo = (Button) mMenuView.findViewById(R.id.btn_pop_delete_photo);
			// Each button gets its own listener with the same list, adapter and position; the
			// listener tells the two apart by view id.
			btn_look_photo.setOnClickListener(new TpPhotoInputImgPopListener(context,list,tpAdapter,pos,this));
			btn_delete_photo.setOnClickListener(new TpPhotoInputImgPopListener(context,list,tpAdapter,pos,this));
		}
		MenuViewListen();
	}
	
	
	/**
	 * 功能:照片和拍照动作
	 */
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick,
			int flag) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Flag 0 inflates nothing, so only flag 1 leaves mMenuView set for MenuViewListen.
		if (flag == 0) {
			
		} else if (1 == flag) {
			mMenuView = inflater.inflate(R.layout.trend_choose_one, null);
			
			btn_take_photo = (Button) mMenuView
					.findViewById(R.id.btn_take_photo);
			btn_pick_photo = (Button) mMenuView
					.findViewById(R.id.btn_pick_photo);
			// 添加按钮侦听
			btn_pick_photo.setOnClickListener(itemsOnClick);
			btn_take_photo.setOnClickListener(itemsOnClick);
		}
		
		MenuViewListen();
	}

	/**
	 * 监听取消按钮
	 */
	private void MenuViewListen(){
		// 取消按钮
		trend_btn_cancel = (Button) mMenuView.findViewById(R.id.trend_btn_cancel);
		// 取消按钮事件监听
		trend_btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置PopMenu属性
		this.setContentView(mMenuView);
		// 设置指定弹出框样式和弹出动画
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB 0xb0000000 is black at alpha 176 of 255, dimming the screen area behind the menu.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// 点击弹出框之外的区域，关闭弹出框
			public boolean onTouch(View v, MotionEvent event) {
				// A touch lifting above the top of pop_layout, on the dimmed area, dismisses the
				// window; returning true consumes every touch that reaches the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
