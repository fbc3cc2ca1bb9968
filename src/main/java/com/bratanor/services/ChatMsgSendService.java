/*
 * sendMsg sends a chat message and returns an MSGHeader; processMsgResult takes that msgId and
 * header and returns a string.
 */
package com.bratanor.services;

import com.bratanor.xml.bean.MSGHeader;

/**
 * @Description: 消息发送接口
 */
public interface ChatMsgSendService {
	
	public MSGHeader sendMsg(String msgContent,String msgId,
			String msgOnwer,String MsgType,String postStime,String format, String NotNewContent);
	
	public String processMsgResult(String msgId,MSGHeader msgHeader);
}
