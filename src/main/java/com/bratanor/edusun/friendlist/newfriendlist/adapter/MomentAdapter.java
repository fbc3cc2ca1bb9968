/*
 * Binds a list of Moment posts to list rows, each showing the poster's avatar, name, formatted
 * time, emoji-converted text, a picture grid, a like button, a comment button, a delete button
 * (only on the current user's own posts), a likers line and a nested comment list. Each getView
 * reads everything fresh from moments and builds new PicsAdapter and SayingAdapter instances for
 * that row. Likes, comments, deletes and collects go through MomentsDataHelper, whose callbacks
 * parse the JSON reply and post a Message to the supplied Handler with a MomentActivity code. The
 * adapter never edits moments itself, so the screen changes only after notifyAdapterDataChange. A
 * single PopupWindow is built in the constructor and shared by all rows, and showPopupWindow
 * stores the row index in positoin before its copy and collect buttons read it.
 */
package com.bratanor.edusun.friendlist.newfriendlist.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.InputDialog;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.setting.UserInfosActivity;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.xml.bean.Moment;
import com.bratanor.xml.bean.MomentAnswer;
import com.bratanor.xml.bean.MomentFavourvo;
import com.bratanor.xml.bean.MomentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 	主adapter
 */
public class MomentAdapter extends BaseAdapter {
	private LayoutInflater inflater;//扩展加载器
	/**
	 * Backing list, replaced by notifyAdapterDataChange; null or empty makes getCount return 0.
	 */
	private ArrayList<Moment> moments;
	/**
	 * Built once in the constructor, prefixed to avatar paths here and handed to PicsAdapter for
	 * picture paths.
	 */
	private String urlHead;
	/**
	 * Scratch field overwritten for every bound row, so it only ever holds the last row's file
	 * list.
	 */
	private ArrayList<MomentFile> pics;
	/**
	 * Last picture adapter created; cleared and replaced on each getView.
	 */
	private PicsAdapter picsAdapter;
	private ArrayList<MomentFavourvo> favourvos;
	private ArrayList<MomentAnswer> answers;
	private SayingAdapter sayingAdapter;
	/**
	 * Receives every result Message; the helper callbacks call sendMessage directly.
	 */
	private Handler handler;
	private Context context;
	private ImageLoader imageLoader;//图片加载器
	/**
	 * Row being bound; click listeners do not use it but re-read moments.get(position) when
	 * clicked.
	 */
	private Moment moment;
	private MomentsDataHelper helper;
	private String source;
	private ClipboardManager clipBoard;
	private WindowManager wm;
	private DisplayImageOptions options;
	/**
	 * "0" means the current user has not liked this moment; any other value shows the liked icon.
	 */
	private String isfavour;
	private PopupWindow popupWindow;
	/**
	 * Index of the row whose text was last long-pressed; read by the popup's copy and collect
	 * buttons.
	 */
	private int positoin;
	/**
	 * Read once at construction and compared with each moment's UID to pick the avatar target and
	 * delete visibility.
	 */
	private String userID;
	
	public MomentAdapter(Context context,ArrayList<Moment> moments,ImageLoader imageLoader,MomentsDataHelper helper,Handler handler,String source,DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		this.urlHead = "http://"+ StaticData.getInstance().GetFileServerIP()+":"+StaticData.getInstance().getFSPT();
		this.context =context;
		this.moments = moments;
		this.handler = handler;
		this.imageLoader = imageLoader;
		this.helper = helper;
		this.source = source;
		this.options = options;
		this.userID = StaticData.getInstance().getUserID();
		clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Runs last because the popup listeners it registers later read context, moments, helper
		// and handler.
		initPopupWindow(wm, inflater);
	}

	@Override
	public int getCount() {
		return moments!=null&&moments.size()>0?moments.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Moment; callers wanting data go through
		// moments.
		return position;}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Resetting these fields keeps a row with no pictures or comments from leaving a previous
		// row's adapter in them; the grid and list views themselves are hidden further down
		// instead.
		moment = null;
		if(picsAdapter!=null){
			picsAdapter = null;
		}
		if(sayingAdapter!=null){
			sayingAdapter = null;
		}
		// View-holder reuse: the child lookups run only for freshly inflated rows, and recycled
		// rows get every view reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_moment, null);
			holder = new ViewHolder();
			holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			holder.item_pics_gv = (GridView) convertView.findViewById(R.id.item_pics_gridview);
			holder.item_give_good = (TextView) convertView.findViewById(R.id.item_give_good);
			holder.item_give_saying = (TextView) convertView.findViewById(R.id.item_give_saying);
			holder.item_delect_moment = (TextView) convertView.findViewById(R.id.item_delect_moment);
			holder.item_good_person = (TextView) convertView.findViewById(R.id.item_good_person);
			holder.item_sayings_listview = (ListView) convertView.findViewById(R.id.item_sayings_listview);
			holder.item_line = (TextView) convertView.findViewById(R.id.item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		moment = moments.get(position);
		
		imageLoader.displayImage(urlHead+moment.getUHDURL(), holder.item_icon,options);
		//点头像
		holder.item_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Position is captured as final and the list is read at click time, so the index
				// is resolved against whatever list is current then. Own avatar opens
				// UserInfosActivity; others open DetailActivity for result with request code 100,
				// which needs context to be an Activity.
				if(moments.get(position).getUID().equals(userID)){
					Intent intent = new Intent(context,UserInfosActivity.class);
					context.startActivity(intent);
				}else{
				Intent intent = new Intent(context,DetailActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("userId",moments.get(position).getUID());
				intent.putExtra("isShowDetail", "false");
				((Activity)context).startActivityForResult(intent, 100);
				}
			}
		});
		
		holder.item_name.setText(moment.getUNAME());
		
		holder.item_time.setText(AllUtill.getFormatTime(moment.getTIME()));//处理时间
		
		// Empty text hides the view, and the long-press copy/collect popup is attached only when
		// there is text.
		if(TextUtils.isEmpty(moment.getCONTENT())){//文字内容显示
			holder.item_content.setVisibility(View.GONE);
		}else{
			holder.item_content.setVisibility(View.VISIBLE);
			//表情
			holder.item_content.setText(ExpressionUtil.convertNormalStringToSpannableString(context, moment.getCONTENT()));
			holder.item_content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showPopupWindow(v, position);
					// Returning false leaves the long click unconsumed.
					return false;
				}});
		}
		
		pics = moment.getFILES();//图片显示
		// A single picture uses one column and PicsAdapter sizes it larger; two or more use three
		// columns.
		if(pics == null||pics.size()==0){
			holder.item_pics_gv.setVisibility(View.GONE);
		}else{
			holder.item_pics_gv.setVisibility(View.VISIBLE);
			if(pics.size()==1){
				holder.item_pics_gv.setNumColumns(1);
			}else{
				holder.item_pics_gv.setNumColumns(3);
			}
			picsAdapter = new PicsAdapter(context, pics, imageLoader,position,source,moment.getUNAME(),moment.getUHDURL(),urlHead,inflater,wm,options);
			holder.item_pics_gv.setAdapter(picsAdapter);
		}
		
		isfavour = moment.getISFAVOUR();
		// Each bind resets the icon, since a recycled row may carry the other state.
		if("0".equals(isfavour)){
			setDrawablePic(context, R.drawable.fav_image, holder.item_give_good);
		}else{
			setDrawablePic(context, R.drawable.speakedfav, holder.item_give_good);
		}
		
		holder.item_give_good.setOnClickListener(new View.OnClickListener() {//给与取消赞
			@Override
			public void onClick(View v) {
				// Sends the like request; a reply whose RET text contains "0" is taken as success
				// and its SUCCESS array is parsed as the new likers list, left null if parsing
				// throws. arg2 is 1 when the SUCCESS text contains userID, i.e. the current user
				// is now among the likers, else 0; arg1 is the row position.
				helper.giveGood(source, moments.get(position).getQID(), new MomentsDataHelper.MomentsDataCallBack() {
					@Override
					public void onSyncResult(String result) {
						String retStr = JsonUtil.getGsonValueByKey(result, "RET");
						String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
						Log.i("MomentAdapter", successStr);
						Message msg = Message.obtain();
						if(retStr.contains("0")){
							ArrayList<MomentFavourvo> favourvos = null;
							try{
								favourvos = JsonUtil.parserGsonToArray(successStr,
									new TypeToken<List<MomentFavourvo>>(){});
							}catch(Exception e){}
							msg.what = MomentActivity.GIVE_GOOD_SUCCESS;
							msg.arg1 = position;
							if(successStr.contains(userID)){
								msg.arg2 = 1;
							}else{
								msg.arg2 = 0;
							}
							msg.obj = favourvos;
						}else{
							msg.what = MomentActivity.GIVE_GOOD_FAILURE;
						}
						handler.sendMessage(msg);
					}
				});
			}
		});
		
		// Comment icon is reset every bind because a recycled row shares the same TextView.
		setDrawablePic(context, R.drawable.speak, holder.item_give_saying);
		holder.item_give_saying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputDialog dialog = new InputDialog(context,moments.get(position).getQID(),null,null,null);
				dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String content = dialog.getContent();
						if(!TextUtils.isEmpty(content)){
							// Only up to 119 characters pass; a 120-character comment is rejected
							// with a toast.
							if(content.length()>=120){
								Toast.makeText(context, "评论内容不能超过120个字符", Toast.LENGTH_LONG).show();
							}else{
								// Send is disabled while the request is in flight and re-enabled
								// at the start of the callback whatever the result.
								dialog.setSendBtnClickable(false);
								helper.sendSaying(source,moments.get(position).getQID(), null, null, content, new MomentsDataHelper.MomentsDataCallBack() {
									@Override
									public void onSyncResult(String result) {
										dialog.setSendBtnClickable(true);
										Log.i("MomentAdapter", result);
										String retStr = JsonUtil.getGsonValueByKey(result, "RET");
										String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
										Message msg = Message.obtain();
										if(retStr.contains("0")){
											ArrayList<MomentAnswer> answers = null;
											try{
												answers = JsonUtil.parserGsonToArray(successStr,
													new TypeToken<List<MomentAnswer>>(){});
											}catch(Exception e){}
											msg.what = MomentActivity.SAYING_BTN_SUCCESS;
											msg.arg1 = position;
											msg.obj = answers;
											// The dialog closes only on success, so a failed
											// comment stays in the input for retry.
											dialog.dismiss();
										}else
											msg.what = MomentActivity.SAYING_BTN_FAILURE;
										handler.sendMessage(msg);
									}
								});
							}
						}else
							Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_LONG).show();
					}
					
				});
			}
		});
		
		// INVISIBLE on others' posts keeps the button's space so row layout does not shift.
		if(userID.equals(moment.getUID())){
			holder.item_delect_moment.setVisibility(View.VISIBLE);
			holder.item_delect_moment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A fresh confirm dialog is built on every click.
					final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
					View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
					dialog.setContentView(dialogView);
					TextView content = (TextView) dialogView.findViewById(R.id.confirm_content);
					Button cancle = (Button) dialogView.findViewById(R.id.confirm_cancel);
					Button sure = (Button) dialogView.findViewById(R.id.confirm_ok);
					content.setText("要删除这条说说吗?");
					sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							helper.delectMoment(moments.get(position).getQID(), new MomentsDataHelper.MomentsDataCallBack() {
								@Override
								public void onSyncResult(String result) {
									Log.i("MomentAdapter", result);
									String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
									Message msg = Message.obtain();
									// Success here is judged from the SUCCESS text containing "0",
									// whereas likes and comments test RET; msg.obj carries the
									// boxed row position.
									if(successStr.contains("0")){
										msg.what = MomentActivity.DELETE_SUCCESS;
										msg.obj = position;
									}else{
										msg.what = MomentActivity.DELETE_FAILURE;
									}
									handler.sendMessage(msg);
								}
							});
							// Dismissed right after the request is sent, not when the reply
							// arrives.
							dialog.dismiss();
						}
					});
					cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}else{
			holder.item_delect_moment.setVisibility(View.INVISIBLE);
		}
		
		favourvos = moment.getFAVOURVOS();
		// Up to five liker names are shown in colour, then the total; exactly one liker shows no
		// count. With 7 likers the first five names are joined by 、 and followed by 等7人觉得很赞.
		if(favourvos == null||favourvos.size()<=0){
			holder.item_good_person.setVisibility(View.GONE);
		}else{
			holder.item_good_person.setVisibility(View.VISIBLE);
			if(favourvos.size()==1){
				holder.item_good_person.setText(Html.fromHtml("<font color='#178ebf'>"+favourvos.get(0).getUNAME()+"</font>觉得很赞"));
			}else if(favourvos.size()==2){
				holder.item_good_person.setText(Html.fromHtml("<font color='#178ebf'>"+favourvos.get(0).getUNAME()+"、"+favourvos.get(1).getUNAME()+"</font>等<font color='#178ebf'>"+favourvos.size()+"</font>人觉得很赞"));
			}else if(favourvos.size()==3){
				holder.item_good_person.setText(Html.fromHtml("<font color='#178ebf'>"+favourvos.get(0).getUNAME()+"、"+favourvos.get(1).getUNAME()+"、"+favourvos.get(2).getUNAME()+"</font>等<font color='#178ebf'>"+favourvos.size()+"</font>人觉得很赞"));
			}else if(favourvos.size()==4){
				holder.item_good_person.setText(Html.fromHtml("<font color='#178ebf'>"+favourvos.get(0).getUNAME()+"、"+favourvos.get(1).getUNAME()+"、"+favourvos.get(2).getUNAME()+"、"+favourvos.get(3).getUNAME()+"</font>等<font color='#178ebf'>"+favourvos.size()+"</font>人觉得很赞"));
			}else if(favourvos.size()>4){
				holder.item_good_person.setText(Html.fromHtml("<font color='#178ebf'>"+favourvos.get(0).getUNAME()+"、"+favourvos.get(1).getUNAME()+"、"+favourvos.get(2).getUNAME()+"、"+favourvos.get(3).getUNAME()+"、"+favourvos.get(4).getUNAME()+"</font>等<font color='#178ebf'>"+favourvos.size()+"</font>人觉得很赞"));
			}
			setDrawablePic(context, R.drawable.speakedfav,  holder.item_good_person);	
		}
		
		answers = moment.getANSWERS();
		if(answers == null||answers.size()==0){
			holder.item_sayings_listview.setVisibility(View.GONE);
		}else{
			holder.item_sayings_listview.setVisibility(View.VISIBLE);
			sayingAdapter = new SayingAdapter(context, answers,position,helper,handler,source,inflater);
			holder.item_sayings_listview.setAdapter(sayingAdapter);
		}
		
		// The divider appears only when both likers and comments are present, separating the two
		// blocks.
		if((favourvos!=null&&favourvos.size()>0)&&(answers!=null&&answers.size()>0)){
			holder.item_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_line.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel for positive values: at density 1.5, 10 dp gives 15 + 0.5 =
		// 15.5, truncated to 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	static class ViewHolder {
		ImageView item_icon;
		TextView item_name;
		TextView item_time;
		TextView item_content;
		GridView item_pics_gv;
		TextView item_give_good;
		TextView item_give_saying;
		TextView item_delect_moment;
		TextView item_good_person;
		ListView item_sayings_listview;
		TextView item_line;
	}
	
	//初始化popupWindow
	private void initPopupWindow(WindowManager wm, LayoutInflater inflater) {
		// Width is a third of the screen; the window is created focusable, but showPopupWindow
		// switches that off before each show.
		View popupWindowView = inflater.inflate(R.layout.zone_popuwindow, null);
			popupWindow = new PopupWindow(popupWindowView, wm.getDefaultDisplay().getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 复制
			popupWindowView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
					// Copies the text of the row recorded in positoin by the last showPopupWindow
					// call.
					ClipData clip = ClipData.newPlainText("simple text", moments.get(positoin).getCONTENT());
                    clipBoard.setPrimaryClip(clip);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				
			});
			// 收进心声 
			popupWindowView.findViewById(R.id.takein).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  Moment moment = moments.get(positoin);
					  // Sends the poster's name, avatar path and text to be collected; success is
					  // SUCCESS containing "0".
					  helper.collectSaying(source, moment.getUNAME(), moment.getUHDURL(), moment.getCONTENT(), new MomentsDataHelper.MomentsDataCallBack() {
						
						@Override
						public void onSyncResult(String result) {
							String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
							Message msg = Message.obtain();
							if(successStr.contains("0")){
								msg.what = MomentActivity.COLLECT_SUCCESS;
							}else{
								msg.what = MomentActivity.COLLECT_FAILURE;
							}
							handler.sendMessage(msg);
						}
					});
					 // The popup closes at once, not after the collect reply.
					 if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
					 }

				}
			});
	}
	
	 //显示popupWindow
	 protected void showPopupWindow(View v,int position) {
	       // 设置popwindow显示位置
		 positoin = position;
		 popupWindow.setFocusable(false);
		 popupWindow.setOutsideTouchable(true);
		 // A background drawable is set so touches outside the window are delivered and dismiss
		 // it.
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 // Anchored at the pressed text's lower-left corner, shifted 10 dp left and 70 dp up so it
		 // sits over the text.
		 popupWindow.showAsDropDown(v,-dip2px(context, 10), -dip2px(context, 70));
	  }
	 
	 //刷新数据
	public void notifyAdapterDataChange(ArrayList<Moment> moments){
		// The caller owns the list; the adapter keeps the reference instead of copying.
		this.moments = moments;
		this.notifyDataSetChanged();
	}
	
	//设置drawable
	public void setDrawablePic(Context context,int picRes,TextView textView) {
        Drawable drawable = context.getResources().getDrawable(picRes);
        // setCompoundDrawables uses the drawable's bounds, so a 20 dp square is set here; without
        // bounds nothing would show.
        drawable.setBounds(0, 0, dip2px(context, 20), dip2px(context, 20));
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
