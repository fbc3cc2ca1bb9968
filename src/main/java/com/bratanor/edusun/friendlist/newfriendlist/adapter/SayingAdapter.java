package com.bratanor.edusun.friendlist.newfriendlist.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.InputDialog;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.xml.bean.MomentAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * 	一条说说的评论列表：点别人的评论可回复，点自己的评论可删除。结果以Message发给handler
 */
public class SayingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MomentAnswer> answers;
	private int parentItemIndex;// 所属说说在列表中的位置
	private MomentsDataHelper helper;
	private Handler handler;
	private String source;
	private LayoutInflater inflater;
	private String userID;

	public SayingAdapter(Context context, ArrayList<MomentAnswer> answers, int parentItemIndex, MomentsDataHelper helper, Handler handler, String source, LayoutInflater inflater) {
		this.context = context;
		this.answers = answers;
		this.parentItemIndex = parentItemIndex;
		this.helper = helper;
		this.handler = handler;
		this.source = source;
		this.inflater = inflater;
		this.userID = StaticData.getInstance().getUserID();
	}

	@Override
	public int getCount() {
		return answers == null ? 0 : answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView saying;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_moment_saying, null);
			saying = (TextView) convertView.findViewById(R.id.moment_saying_content);
			convertView.setTag(saying);
		} else {
			saying = (TextView) convertView.getTag();
		}
		final MomentAnswer answer = answers.get(position);
		String msg = answer.getCONTENT() == null ? "" : answer.getCONTENT().replaceAll("&nbsp;", " ").replaceAll("&nbsp", " ");
		// 没有被回复人时是直接评论："名字:内容"，否则"名字回复名字:内容"
		if (TextUtils.isEmpty(answer.getZUID())) {
			saying.setText(ExpressionUtil.convertNormalStringToSpannableString(context,
					Html.fromHtml("<font color='#178ebf'>" + answer.getUNAME() + "</font>:" + msg)));
		} else {
			saying.setText(ExpressionUtil.convertNormalStringToSpannableString(context,
					Html.fromHtml("<font color='#178ebf'>" + answer.getUNAME() + "</font>回复<font color='#178ebf'>" + answer.getZUNAME()
							+ "</font>:" + msg)));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userID.equals(answer.getUID())) {
					deleteSaying(answer, position);
				} else {
					replySaying(answer);
				}
			}
		});
		return convertView;
	}

	// 回复别人的评论
	private void replySaying(final MomentAnswer answer) {
		final InputDialog dialog = new InputDialog(context, answer.getQID(), answer.getAID(), answer.getUID(), answer.getUNAME());
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = dialog.getContent();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_LONG).show();
				} else if (content.length() >= 120) {
					Toast.makeText(context, "评论内容不能超过120个字符", Toast.LENGTH_LONG).show();
				} else {
					dialog.setSendBtnClickable(false);
					helper.sendSaying(source, answer.getQID(), answer.getAID(), answer.getUID(), content, new MomentsDataHelper.MomentsDataCallBack() {
						@Override
						public void onSyncResult(String result) {
							dialog.setSendBtnClickable(true);
							String retStr = JsonUtil.getGsonValueByKey(result, "RET");
							String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
							Message msg = Message.obtain();
							if (retStr.contains("0")) {
								ArrayList<MomentAnswer> newAnswers = null;
								try {
									newAnswers = JsonUtil.parserGsonToArray(successStr,
											new TypeToken<List<MomentAnswer>>() {});
								} catch (Exception e) {
								}
								msg.what = MomentActivity.SAYING_SUCCESS;
								msg.arg1 = parentItemIndex;
								msg.obj = newAnswers;
								dialog.dismiss();
							} else {
								msg.what = MomentActivity.SAYING_FAILURE;
							}
							handler.sendMessage(msg);
						}
					});
				}
			}
		});
	}

	// 删除自己的评论
	private void deleteSaying(final MomentAnswer answer, final int position) {
		final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
		View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(dialogView);
		TextView content = (TextView) dialogView.findViewById(R.id.confirm_content);
		Button cancle = (Button) dialogView.findViewById(R.id.confirm_cancel);
		Button sure = (Button) dialogView.findViewById(R.id.confirm_ok);
		content.setText("要删除这条评论吗?");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.deleteSaying(answer.getAID(), new MomentsDataHelper.MomentsDataCallBack() {
					@Override
					public void onSyncResult(String result) {
						String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
						Message msg = Message.obtain();
						if (successStr.contains("0")) {
							msg.what = MomentActivity.DELETE_SAYING_SUCCESS;
							msg.arg1 = parentItemIndex;
							msg.arg2 = position;
						} else {
							msg.what = MomentActivity.DELETE_SAYING_FAILURE;
						}
						handler.sendMessage(msg);
					}
				});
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
}
