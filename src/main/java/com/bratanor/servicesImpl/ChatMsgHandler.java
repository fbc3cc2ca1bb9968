/*
 * Turns numbered messages into chat-list updates: what 5 loads a batch of ChatInfo into the
 * adapter, 0, 1, 4 and 6 send text or files through ChatMsgService with this handler passed along,
 * 2 and 3 apply a send result to the matching row and local store, and 10 clears the list. The
 * adapter and list view are shared with ChatMsgService.
 */
package com.bratanor.servicesImpl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bratanor.adapter.ChatMsgAdapter;
import com.bratanor.data.ConstData;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.MsgDate;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.MSGHeader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 消息处理Handler
 */
public class ChatMsgHandler extends Handler{
	
	private static final String TAG = ChatMsgHandler.class.getSimpleName();
	
	private XChatListView mChatListView;
	
	private Context mContext;
	
	private ChatMsgAdapter mChatMsgAdapter;
	
	private List<ChatInfo> mChatInfos;
	
	private ChatMsgSendServiceOfXmpp mChatMsgSend;
	
	private ChatMsgService mChatMsgService;
	private String forwarContent;
	/**
	 * Date-header state: the last date marked and the running sum of intervals since a shown date;
	 * both persist across what 5 messages, so each batch continues the count.
	 */
	private MsgDate lastMsgDate = null;
	private int timeLast = 0;
	private ChatInfo forwardChatInfo = null;
	private File file = null;
	public ChatMsgHandler() {
		super();
	}
	
	

	public ChatMsgHandler(Context mContext,XChatListView mChatListView, ChatMsgAdapter mChatMsgAdapter) {
		super();
		this.mContext = mContext;
		mChatInfos = new ArrayList<ChatInfo>();
		this.mChatListView = mChatListView;
		this.mChatMsgAdapter = mChatMsgAdapter;
		// The context is cast to Activity here, so it must be one or construction throws
		// ClassCastException.
		mChatMsgSend = new ChatMsgSendServiceOfXmpp((Activity) mContext);
		mChatMsgService = new  ChatMsgService(mContext,mChatListView,mChatMsgAdapter);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle mBundle = msg.getData();
		ChatInfo chatInfo;
		switch (msg.what) {
		
		// 清空聊天记录
		case 10:
			this.mChatMsgAdapter.clearChatList();
			break;
		// 加载聊天列表
		case 5:
			mChatInfos = mBundle.getParcelableArrayList("ChatInfoList");
			if (!ListUtils.isEmpty(mChatInfos))
			{
				LogUtil.i(TAG, "Count:"+mChatListView.getCount()+" size:"+mChatInfos.size());
				// When the list already holds more than ConstData.MESSAGE_QUERY_COUNT rows, each
				// item goes to updatePreviewPage with its date visibility set here; otherwise the
				// whole batch goes to updateAdapter.
				if (mChatListView.getCount() > ConstData.MESSAGE_QUERY_COUNT) {
					// Walks the batch last to first, so intervals are measured in that reverse
					// order.
					for (int i = mChatInfos.size()-1; i >-1; i--) {
						try {
							ChatInfo tempInfo = mChatInfos.get(i);
	
							MsgDate msgDate = tempInfo.getMsgDate();
	
							int time = msgDate.getTimeInterval(lastMsgDate,
									msgDate);
							// A -1 interval from getTimeInterval always shows the date and
							// restarts the sum.
							if (time == -1) {
								msgDate.setShowOrNot(true);
								timeLast = 0;
							} else {
	
								// Intervals add up until they reach 180, then the date shows and
								// the sum resets; e.g. intervals 100 then 90 hide the first date
								// (sum 100) and show the second (sum 190).
								timeLast = timeLast + time;
								if (timeLast >= 180) {
									msgDate.setShowOrNot(true);
									timeLast = 0;
								} else {
	
									msgDate.setShowOrNot(false);
								}
							}
							lastMsgDate = msgDate;
							
							mChatMsgAdapter.updatePreviewPage(tempInfo);
						}catch(Exception e) {
							// A failing item is only logged; the rest of the batch continues.
							e.printStackTrace();
						}
					}
					this.mChatMsgAdapter.notifyDataSetChanged();
					this.mChatListView.setSelection((mChatInfos.size()));
				}
				else {
					this.mChatMsgAdapter.updateAdapter(mChatInfos);
					this.mChatListView.setSelection((mChatInfos.size()));// 设置列表到位置
				}
			}
			break;
		// 发送文本消息
		case 0:
			// Text send: the forwardContent string replaces the parcelled ChatInfo's content
			// before sendTextMsg is called.
			forwardChatInfo=(ChatInfo) mBundle.getParcelable("chatInfo");
			forwarContent=mBundle.getString("forwardContent");
			forwardChatInfo.setContent(forwarContent);
			mChatMsgService.sendTextMsg(forwardChatInfo,false, this);
			break;
		// 发送文件类消息
		case 1:
			// Cases 1, 4 and 6 each send the file at the forwardContent path; nothing is sent if
			// that file doesn't exist.
			forwardChatInfo=(ChatInfo) mBundle.getParcelable("chatInfo");
			forwarContent=mBundle.getString("forwardContent");
			file=new File(forwarContent);
			if(file.exists()){
				mChatMsgService.sendFileMsg(file, forwardChatInfo, this);
			}
			break;
		case 4:
			forwardChatInfo=(ChatInfo) mBundle.getParcelable("chatInfo");
			forwarContent=mBundle.getString("forwardContent");
			file=new File(forwarContent);
			if(file.exists()){
				mChatMsgService.sendFileMsg(file, forwardChatInfo, this);
			}
			break;
		case 6:
			forwardChatInfo=(ChatInfo) mBundle.getParcelable("chatInfo");
			forwarContent=mBundle.getString("forwardContent");
			file=new File(forwarContent);
			if(file.exists()){
				mChatMsgService.sendFileMsg(file, forwardChatInfo, this);
			}
			break;
		// 发送成功
		case 2:
			mBundle.getString("msgId");
			// Success: the ChatInfo and the MSGHeader stored under "retMsh" go to
			// handleSuccessResult.
			chatInfo = (ChatInfo) mBundle.getParcelable("chatInfo");
			MSGHeader retMsh = (MSGHeader) mBundle.getSerializable("retMsh");
			handleSuccessResult(chatInfo, retMsh);
			break;
		// 发送失败
		case 3:
			mBundle.getString("msgId");
			ChatInfo chatInfo1=(ChatInfo) mBundle.getParcelable("chatInfo");
			handleFailureResult(chatInfo1);
			
			break;
		
		}
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * 消息成功处理
	 * @param chatInfo
	 * @param retMsh
	 */
	public void handleSuccessResult(ChatInfo chatInfo, MSGHeader retMsh) {
		int position = -1;
		String time = "";
		new MsgDate();
		// Linear scan for the adapter row whose msgId equals the result's; with no break the last
		// match wins, and -1 remains when none match.
		for (int i = 0; i < this.mChatMsgAdapter.getCount(); i++) {
			if (this.mChatMsgAdapter.getItem(i).getMsgId().equals(chatInfo.getMsgId())) {
				position = i;
			}
		}
		this.mChatMsgSend.processMsgResult(chatInfo.getMsgId(), retMsh);
		this.mChatMsgService.upDataToLocalDB(mContext, chatInfo, time);
		this.mChatMsgService.updateChatMessageContent(mContext, chatInfo);
		this.mChatMsgAdapter.notifyDataSetChanged();
		this.mChatListView.setSelection(position);
	}
	
	public void handleFailureResult(ChatInfo chatInfo){
		int position = -1;
		for (int i = 0; i < this.mChatMsgAdapter.getCount(); i++) {
			if (this.mChatMsgAdapter.getItem(i).getMsgId().equals(chatInfo.getMsgId())) {
				position = i;
			}
		}
		
		// The failure is stored with the current local time formatted as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String time = sDateFormat.format(new Date()); 
		
		this.mChatMsgService.upDataToLocalDB(mContext, chatInfo, time);
		this.mChatMsgAdapter.notifyDataSetChanged();
		this.mChatListView.setSelection(position);
	}
	
	/**
	 * 获得真实下标
	 * 
	 * @param msgId
	 * @return
	 */
	private int getRealPosition(String msgId) {
		// First-match lookup of msgId: -1 when the id is empty, the adapter is null or empty,
		// nothing matches, or the scan throws; comparing from msgId lets rows with null ids pass.
		int realPosition = -1;
		if (StringUtil.isEmpty(msgId) || mChatMsgAdapter == null|| mChatMsgAdapter.getCount() == 0) {
			return realPosition;
		}
		try {
			for (int i = 0; i < mChatMsgAdapter.getCount(); i++) {
				if (msgId.equals(mChatMsgAdapter.getItem(i).getMsgId())) {
					realPosition = i;
					break;
				}
			}
		} catch (Exception e) {
			return realPosition;
		}
		return realPosition;
	}

}
