/*
 * A two-button confirmation dialog that can also preview a file being forwarded, configured
 * through chainable setters that must run before the first show. onCreate reads forwardType once:
 * 1 shows the image at confirm_path, 6 shows a video frame with a play icon, and any other value
 * shows content with expression markup turned into spans. Either button dismisses the dialog and
 * then calls its optional listener. Tapping the preview opens an image pager, and tapping the play
 * icon opens the file at confirm_path.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.file.IntentBuilder;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.StringUtil;
import com.bratanor.util.UIHelper;

public class ConfirmDialog extends Dialog {
	private String title; // title
	private String content; // content
	private String confirm_ok; // ok
	private String confirm_cancel; // cancel
	/**
	 * Path used both to load the preview bitmap and to open the image or video when it is tapped.
	 */
	private String confirm_path; // path 当为转发文件时

	/**
	 * Left at 0 unless set, which takes the plain-text branch in onCreate.
	 */
	private int forwardType;
	
	
	/**
	 * Kept in a field so it is the same bitmap shown in ivPic.
	 */
	private Bitmap bitmap;
	private ImageView ivPic;
	private ImageView ivPlay;
	private TextView tvTitle;
	private TextView tvContent;
	private Button btnConfirmCamcel;
	private Button btnConfirmOK;
	private RelativeLayout layoutConfirmForward; // 消息转发界面
	
	private Context mContext; // 上下文

	/**
	 * Either listener may be null; the button then only dismisses the dialog.
	 */
	private ConfirmOkListener okListener;
	private ConfirmCancelListener cancelListener;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ConfirmDialog(Context context) {
		// Uses the same dialog_style theme as AlertsDialog.
		super(context, R.style.dialog_style);
		mContext = context;
	}
	
	/**
	 * 获取forwardType的值
	 * 
	 * @return
	 */
	public int getForwardType() {
		return forwardType;
	}

	/**
	 * 设置forwardType
	 * 
	 * @param type
	 * @return
	 */
	public ConfirmDialog setForwardType(int type) {
		this.forwardType = type;
		return this;
	}


	/**
	 * 获取title的值
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 * @return
	 */
	public ConfirmDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 获取content的值
	 * 
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置content
	 * 
	 * @param content
	 * @return
	 */
	public ConfirmDialog setContent(String content) {
		this.content = content;

		return this;
	}

	/**
	 * 获取confirm_ok的值
	 * 
	 * @return
	 */
	public String getConfirm_ok() {
		return confirm_ok;
	}

	/**
	 * 设置confirm_ok
	 * 
	 * @param confirm_ok
	 * @return
	 */
	public ConfirmDialog setConfirm_ok(String confirm_ok) {
		this.confirm_ok = confirm_ok;
		return this;
	}
	
	
	/**
	 * 获取confirm_cancel的值
	 * 
	 * @return
	 */
	public String getConfirm_cancel() {
		return confirm_cancel;
	}
	
	/**
	 * 设置confirm_cancel
	 * 
	 * @param confirm_cancel
	 * @return
	 */
	public ConfirmDialog setConfirm_cancel(String confirm_cancel) {
		this.confirm_cancel = confirm_cancel;
		return this;
	}	
	
	/**
	 * 获取confirm_path的值
	 * 
	 * @return
	 */
	public String getConfirm_path() {
		return confirm_path;
	}
	
	/**
	 * 设置confirm_path
	 * 
	 * @param path
	 * @return
	 */
	public ConfirmDialog setConfirm_path(String path) {
		this.confirm_path = path;
		return this;
	}	
	
	/**
	 * 设置okListener
	 * 
	 * @param okListener
	 * @return
	 */
	public ConfirmDialog setOkListener(ConfirmOkListener okListener) {
		this.okListener = okListener;
		return this;
	}	
	
	
	/**
	 * 设置cancelListener
	 * 
	 * @param cancelListener
	 * @return
	 */
	public ConfirmDialog setCancelListener(ConfirmCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}
	
	/**
	 * 设置是否可以取消
	 * 
	 * @param flag
	 * @return
	 */
	public ConfirmDialog setCancelables(boolean flag) {
		// 设置是否可以取消
		setCancelable(flag);
		return this;
	}

	/**
	 * 取消
	 */
	public void dismiss() {

		super.dismiss();
	}

	/**
	 * 展示
	 */
	public void show() {

		super.show();
	}

	/**
	 * 创建
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置ContentView
		setContentView(R.layout.dialog_confirm);
		
		tvTitle = (TextView) findViewById(R.id.confirm_title); // title
		tvContent = (TextView) findViewById(R.id.confirm_content); // content
		
		ivPic =(ImageView) findViewById(R.id.confirm_iv_forward);
		ivPlay = (ImageView) findViewById(R.id.confirm_iv_play_forward);
		layoutConfirmForward = (RelativeLayout)findViewById(R.id.confirm_layout_forward);
		
		btnConfirmCamcel = (Button) findViewById(R.id.confirm_cancel);
		btnConfirmOK = (Button) findViewById(R.id.confirm_ok);

		// An exception while filling the title or preview is only logged, so the button labels and
		// listeners below are still set.
		try {
			// A title that StringUtil.isEmpty rejects hides the title view instead of leaving a
			// blank line.
			if (!StringUtil.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}		
			
			// 1: 图片转发, 6: 视频转发
			if (forwardType == 1) {
				layoutConfirmForward.setVisibility(View.VISIBLE);
				ivPic.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.GONE);				
				tvContent.setVisibility(View.GONE);

				bitmap = PhotoProcess.getPhoto(mContext, confirm_path, 6);

				// A null or recycled bitmap falls back to the failure placeholder image rather
				// than showing nothing.
				if (bitmap != null && !bitmap.isRecycled()) {
					ivPic.setImageBitmap(bitmap);
				} else {
					ivPic.setImageResource(R.drawable.chat_image_fail_round);
				}
				
			} else if(forwardType == 6){
				layoutConfirmForward.setVisibility(View.VISIBLE);
				ivPic.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.GONE);

				// Takes the first frame of the video at confirm_path, passing 240 by 240 as the
				// size.
				bitmap = PhotoProcess.getVideoFirstBitmap(confirm_path, 240, 240);
				if (bitmap != null && !bitmap.isRecycled()) {
					ivPic.setImageBitmap(bitmap);
				} else {
					ivPic.setImageResource(R.drawable.chat_image_fail_round);
				}
				ivPic.setClickable(false);
			} else {
				layoutConfirmForward.setVisibility(View.GONE);
				// The two 40 arguments and false are passed to ExpressionUtil unchanged.
				tvContent.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, content, 40, 40, false));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set outside the try, so the labels appear even when loading the preview fails.
		btnConfirmCamcel.setText(confirm_cancel);
		btnConfirmOK.setText(confirm_ok);		

		/**
		 * 取消
		 */
		btnConfirmCamcel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (cancelListener == null) {
					ConfirmDialog.this.dismiss();
				} else {
					// Dismisses before calling the listener, the reverse of AlertsDialog, so the
					// listener runs with the dialog already closing.
					ConfirmDialog.this.dismiss();
					cancelListener.onConfirmCancelClick();
				}
			}
		});
		
		/**
		 * 确认
		 */
		btnConfirmOK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (okListener == null) {
					ConfirmDialog.this.dismiss();
				} else {
					ConfirmDialog.this.dismiss();
					okListener.onConfirmOkClick();
				}
			}
		});
		
		/**
		 * 大图预览监听
		 */
		ivPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a one-item array with start index 0, so the pager shows only this file.
				UIHelper.showImagePagerPreview(mContext, new String[] { confirm_path }, 0, "0");
			}
		});
		
		/**
		 * 视频预览监听
		 */
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands confirm_path to IntentBuilder.viewFile, which opens the video.
				IntentBuilder.viewFile(mContext, confirm_path);
			}
		});
	}
	
	/**
	 * 确定按钮监听接口
	 */
	public interface ConfirmOkListener {
		void onConfirmOkClick();
	}
	
	
	/**
	 * 取消按钮监听接口
	 */
	public interface ConfirmCancelListener {
		void onConfirmCancelClick();
	}
}
