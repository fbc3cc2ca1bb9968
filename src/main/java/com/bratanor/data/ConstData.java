/*
 * Holds app-wide constants grouped into nested classes: result and connection codes, chat intent
 * actions, handler request and message codes, message and user type codes, grade bands, menu ids,
 * selection limits and per-user storage paths. The only mutable value is MESSAGE_QUERY_COUNT, a
 * non-final static that any caller can change at runtime. The path helpers rebuild their result on
 * each call from external storage and the user id held by StaticData, so they follow whichever
 * user is current when they are called.
 */
package com.bratanor.data;

import android.os.Environment;

import com.bratanor.edusun.R;

public class ConstData {

	/**
	 * 查询资源的数量
	 */
	public static int MESSAGE_QUERY_COUNT = 10;
	
	public static final int ALS_SET_MAX_COUNT = 6;//课堂助手：分组个数
	public static final String URL_BAIDU_IMAGEMAP = "http://api.map.baidu.com/staticimage?";
	public static final int ATTEN_ROLL_DB_COUNT_MAX = 10;//课堂助手：本地数据库考勤缓存的最大条数
	
	/**
	 * Result codes are strings, so callers must compare them with equals rather than as numbers.
	 */
	public static final String XMPP_RESULT_CODE_SUCCESS = "0";
	/**
	 * 与添加好友、部落、关注、点赞结果相同，100发送失败，0发送成功；
	 */
	public static final String XMPP_RESULT_CODE_FAILTURE = "100";
	
	/**
	 * Three connection states: 0 while connecting, 1 once connected and 2 when not connected;
	 * callers switch on these exact values.
	 */
	public static final int OF_STATUS_CONNEXTION = 0;
	public static final int OF_STATUS_CONNEXTED = 1;
	public static final int OF_STATUS_NOT_CONNEXTED = 2;
	
	/**
	 * These are parallel arrays: index i pairs grades[i] with the score band mins[i] to maxs[i].
	 * Each max equals the min of the grade before it, so A is 90–150 and B is 80–90, and a score
	 * of 90 sits on both edges. All three arrays must keep the same length and order.
	 */
	public static class AlsSet{
		public static final String[] grades = { "A", "B", "C", "D", "E" };
		public static final int[] mins = { 90, 80, 70, 60, 0 };
		public static final int[] maxs = { 150, 90, 80, 70, 60 };
	}
	
	/**
	 * These two values tell a viewer whether to show a photo or a video.
	 */
	public static final int FLAG_SHOW_PHOTO = 1;
	public static final int FLAG_SHOW_VIDEO = 2;
	
	/**
	 * The path is rebuilt on every call, so it tracks the current user id; for user id 42 it is
	 * the external storage root followed by /edusun/42/. The trailing slash lets the helpers below
	 * append their subfolders directly.
	 */
	public static String getCachePath() { return Environment.getExternalStorageDirectory() + "/edusun/" + StaticData.getInstance().getUserID() + "/"; }
	public static String getVideoPath() { return getCachePath() + "module/video/"; }
	public static String getVoicePath() { return getCachePath() + "module/voice/"; }
	public static String getOtherPath() { return getCachePath() + "module/other/"; }
	
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. It is computed as an int and widened to long.
	 */
	public static final long FILE_SIZE_MAX = 10*1024*1024;
	
	/**
	 * The menu ids are distinct but not in declaration order, so match them by name, not by
	 * position. As compile-time constants they are allowed as statics inside this non-static inner
	 * class.
	 */
	public class FileMenu{
		//文件和文件夹通用的操作
		public static final int MENU_COPY = 0;
		public static final int MENU_CUT = 2;
		public static final int MENU_DETAIL = 6;
		public static final int MENU_RENAME = 4;
		public static final int MENU_DELETE = 5;
		//只有文件的操作
		public static final int MENU_SEND = 3;
	}
	
	/**
	 * 班级圈内图片最多的选择张数
	 */
	public class PhotoSelect {
		public final static int TREND_PUBLISH_SIZE = 9;// 班级圈中发布图片最大数量
		public final static int PUBLIC_MODULE_SIZE = 3;// 资源模块头像最大的选择张数
	}
	
	public class BordercastSpace{
		/** 删除班级圈消息 */
		public static final String DELETE = "delete";
		/** 刷新班级圈消息赞和评论的数目 */
		public static final String REFRESH_NUM = "refresh_zan_reply_num";
	}

	/**
	 * Question filters are the strings "0" to "5", so compare them with equals, not as ints.
	 */
	public class QuesType{
		public static final String QUES_ALL = "0";//全部
		public static final String QUES_MY = "1"; //我向老师提出的问题
		public static final String QUES_MY_ANSWER_QUESTION = "2";//我回答别人的
		public static final String QUES_INVITE_ME = "3";// 邀请
		public static final String QUES_LATEST_QUESTION = "4";//最新提问 (用于获取最新的）
		public static final String QUES_MY_QUESTION = "5";//我的提问,没有回复
	}

	public static class MessageTool {
		public static final int MESSAGE_TYPE_GROUP = 1;
		public static final int MESSAGE_TYPE_USER = 2;
		public static final int MESSAGE_TYPE_NOTICE = 3;
		public static final int MESSAGE_TYPE_NEWS = 4;
	}

	/**
	 * User type codes are sparse (1, 2, 4, 6, 8, 9). Treat them as discrete ids, not as a range.
	 */
	public static class UserTool{
    	public static final int USER_TYPE_MY = 1;
    	public static final int USER_TYPE_GROUNP = 2;
    	public static final int USER_TYPE_ADMIN = 4;
    	public static final int USER_TYPE_TEACHER = 6;
    	public static final int USER_TYPE_PARENTS = 8;
    	public static final int USER_TYPE_STUDENTS = 9;
    }
	
    public static class ChatTool{
    	
    	/**
    	 * 删除聊天列表action
    	 */
    	public static final String ACTION_CHAT_REMOVE = "remove";
    	/**
    	 * 刷新未读消息数量 action
    	 */
        public static final String ACTION_CHAT_NUM = "chat.num";
        /**
    	 * 刷新界面 action
    	 */
        public static final String ACTION_CHAT_LIST_INVALIDATE = "com.bratanor.edusun.conversation.ChatListActivity";
        public static final String ACTION_CHAT_CLEAR_LIST = "clearList";
        public static final String ACTION_CHAT_CLEAR_MSG = "clearMsg";
        public static final String ACTION_CHAT_CLEAR_GROUP = "DelGroup";
        public static final String ACTION_CHAT_REF_GROUP = "RefGroup";
        public static final String ACTION_SSO_CHAT_LIST = "sso.chat.list.receive";
        public static final String ACTION_SSO_CONVERSTION = "sso.converstion.receive";
        /**
         * Request codes 1 to 12 are distinct within this group so an activity result can be routed
         * by its code. VIDEO (10) is declared before WHITEBOARD (9), so declaration order does not
         * follow value.
         */
        public static final int HANDLER_REQUEST_CODE_MODIFY_NAME = 1;
        public static final int HANDLER_REQUEST_CODE_GALLERY = 2;
        public static final int HANDLER_REQUEST_CODE_PREVIEW = 3;
        public static final int HANDLER_REQUEST_CODE_PREVIEW_SEND = 4;
        public static final int HANDLER_REQUEST_CODE_USERHEAD = 5;
        public static final int HANDLER_REQUEST_CODE_FORWORD = 6;
        public static final int HANDLER_REQUEST_CODE_LOCATION = 7;
        public static final int HANDLER_REQUEST_CODE_FILE = 8;
        public static final int HANDLER_REQUEST_CODE_VIDEO = 10;
        public static final int HANDLER_REQUEST_CODE_WHITEBOARD = 9;
        
        public static final int HANDLER_REQUEST_CODE_SD_VIDEO = 11;
        public static final int HANDLER_REQUEST_CODE_IMAGE_PREVIEW = 12;
        
        /**
         * Handler what codes are a separate space from the request codes, so CLEAR_CHAT_MSG
         * sharing 10 with REQUEST_CODE_VIDEO does not clash. INVALIDATE is 0xaa, which is 170.
         */
        public static final int HANDLER_WHAT_CODE_SUCCESS_MSG = 2;
        public static final int HANDLER_WHAT_CODE_FAILURE_MSG = 3;
        public static final int HANDLER_WHAT_CODE_MSG = 5;
        public static final int HANDLER_WHAT_CODE_INVALIDATE = 0xaa;
        public static final int HANDLER_WHAT_CODE_CLEAR_CHAT_MSG = 10;
        
        public static final String ACTION_SEND_FINISH = "file.send.finish";
        public static final String ACTION_UPLOAD_PROGRESS = "file.upload.prg";
        public static final String ACTION_DOWNLOAD_PROGRESS = "file.download.prg";
        
        public static final int CHAT_RECEIVE_TYPE = 1;// 保存在slqite中，0:发送消息  1:接收消息
        public static final int CHAT_SEND_TYPE = 0;// 保存在slqite中，0:发送消息  1:接收消息
        public static final int CHAT_READ_MSG =1;//已读
    	public static final int CHAT_UNREAD_MSG  = 0;//未读
        
        //消息类型
        public static final int CHAT_TEXT_MSG = 0;
    	/**
    	 * These are content type codes stored with each message, with text as 0 just above. No
    	 * constant here uses 5; video is 6.
    	 */
    	public static final int CHAT_IMG_MSG = 1;
    	public static final int CHAT_VOICE_MSG = 2;
    	public static final int CHAT_LOCATION_MSG = 3;
    	public static final int CHAT_FILE_MSG = 4;
    	public static final int CHAT_VIDEO_MSG = 6;
    	
    	/** 录音默认的录音最短时间 */
    	public static final int RECORDER_TIME_MINTIME = 2;
    	/** 录音默认的录音最长时间 */
    	public static final int RECORDER_TIME_MAXTIME = 60;
    	
		//录音状态
		/** 录音中 */
		public static final int RECORDER_STATE_RECARDING = 0;
		/** 录制发送 */
		public static final int RECORDER_STATE_SEND = 1;
		/** 播放 */
		public static final int RECORDER_STATE_PLAY = 2;
		/** 取消 */
		public static final int RECORDER_STATE_CANALE = 3;
		/** 录音时间太短 */
		public static final int RECORDER_STATE_SHORT = 4;
		/** 声音太小或者没有录音权限 */
		public static final int RECORDER_STATE_VOICE = 5;
		/** 设备或者辅助存储不可用 */
		public static final int RECORDER_STATE_DEVICE = 6;
		public static final int RECORDER_STATE_AUTO = 7;
		
		/**
		 * Delivery status of each message; PAUSE extends these values for file transfers.
		 */
		public static final int CHAT_STATUS_SUCCESS = 0;
		public static final int CHAT_STATUS_FAILTURE = 1;
		public static final int CHAT_STATUS_SENDING = 2;
		/**
		 * 文件传输，暂停或者继续（文件下载）
		 */
		public static final int CHAT_STATUS_PAUSE = 3;
		
		/**
		 * itemIcon and itemText are parallel: entry i's drawable goes with entry i's label, in the
		 * order photo, camera, location, paint. Both arrays must change together.
		 */
		public static final int[] itemIcon = new int[] { R.drawable.chat_tool_photo_selector,
			R.drawable.chat_tool_camera_selector, R.drawable.chat_tool_location_selector,
			R.drawable.chat_tool_paint_selector };

		public static final int[] itemText = new int[] { R.string.chat_tool_photo,
			R.string.chat_tool_camera, R.string.chat_tool_location, R.string.chat_tool_paint };
}
}
