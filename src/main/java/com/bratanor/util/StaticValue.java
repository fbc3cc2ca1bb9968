/*
 * Holds app-wide constants and a few mutable globals: request code strings of the form EDU plus
 * digits, server base strings, media limits, a table of short code strings and upload paths. Most
 * members are compile-time String or int constants, which the compiler copies into calling
 * classes, so reading them never loads this class. Reading a non-final field or an array does load
 * it, and that runs the static initialisers, including the StaticData.getInstance() calls that
 * build the upload paths. VERSION starts empty and is filled by SystemInfo.getEduSunSystemVer.
 */
package com.bratanor.util;

import com.bratanor.data.StaticData;

public class StaticValue {

	/**
	 * Empty until SystemInfo.getEduSunSystemVer stores the package versionName here; that method
	 * treats the empty string as not yet loaded, so assigning any other value first stops the
	 * lookup.
	 */
	public static String VERSION = "";

	public static final String DES_KEY = "XXXXXXXX";

	public static final String T_PUBQ_CODE = "EDU0151";

	/**
	 * No unit is given here; UIHelper.showSystemVideo caps the system recorder at 30 seconds on
	 * its own and does not read this field.
	 */
	public static final int EDU_MAX_VIDEO_DURATION = 30000;

	/**
	 * 6 * 1000 * 1000 = 6,000,000, while UIHelper.showSystemVideo passes its own 6 * 1024 * 1024 =
	 * 6,291,456 as the size limit, so the two values differ by 291,456.
	 */
	public static final int EDU_MAX_VIDEO_FILE_SIZE = 6 * 1000 * 1000;

	/**
	 * These codes are compile-time constants, so a changed value reaches other classes only after
	 * they are recompiled as well.
	 */
	public static final String T_GET_STUDENT_CODE = "EDU10305";
	public static final String T_GETLS_CODE = "EDU10304";
	public static final String T_AGREE_CODE = "EDU10303";

	public final static String T_GETLL_CODE = "EDU10302";
	public final static String T_SENDLR_CODE = "EDU10301";

	public final static String T_REWARD_LIST_CODE = "EDU10701";

	public final static String T_REWARD_SEND_CODE = "EDU10700";

	public final static String T_REWARD_ZAN_CODE = "EDU10703";

	public final static String T_REWARD_COMMENT_LIST_CODE = "EDU10702";

	public final static String T_REWARD_COMMENT_SEND_CODE = "EDU10704";

	public final static String T_REWARD_COMMENT_DEL_CODE = "EDU10705";

	public final static String P_REWARD_PUSH_CODE = "EDU10706";

	public final static String T_HW_CODE = "EDU1207";
	public final static String T_SELMB_CODE = "EDU1209";
	/**
	 * Same value as LOGIN, so a String switch cannot list both as case labels and an equals test
	 * matches either one.
	 */
	public final static String P_HW_CODE = "EDU1001";
	public static final String P_RES_CODE = "EDU1208";
	public static final String P_GETGRADE_CODE = "EDU4001";
	public static final String T_GETGRADE_CODE = "EDU4002";
	public static final String T_GRADEDITAL_CODE = "EDU4003";
	public static final String T_SENDGRADE_CODE = "EDU4004";
	public static final String P_SENDSIGN_CODE = "EDU4005";

	public static final String COURSE_CODE = "EDU2002";
	public static final String COMMENT_CODE = "EDU1008";
	public static final String SCORE_RESULT = "EDU2007";
	public static final String DELETE_ERRQUESTION = "EDU2004";
	public static final String SEND_ERRQUESTION = "EDU2003";
	public static final String GET_QUESTION_LIST = "EDU0150";
	public static final String GET_QUESTION = "EDU2006";
	public static final String FEEDBACK = "EDU2008";

	public static final String DT_LIST_CODE = "EDU9001";
	public static final String DT_COM_CODE = "EDU9002";
	public static final String DT_DP_CODE = "EDU9003";
	public static final String DT_ZAN_CODE = "EDU9004";
	public static final String DT_REPLY_CODE = "EDU9005";
	public static final String DT_DELETE_CODE = "EDU9006";
	public static final String Q_QDELETE_CODE = "EDU10101";
	public static final String Q_COMR_CODE = "EDU10102";
	public static final String Q_COMZ_CODE = "EDU10103";
	public static final String Q_COMP_CODE = "EDU10104";
	public static final String Q_ADELETE_CODE = "EDU10105";


	public static final String Q_COMRP_CODE = "EDU10110";

	public static final String P_GETDM_CODE = "EDU8007";
	public static final String T_DM_LIST_CODE = "EDU8004";
	public static final String T_SETDM_CODE = "EDU8003";

	public static final String T_DM_DITAL_CODE = "EDU8005";
	public static final String T_SENDDM_CODE = "EDU8006";

	public static final String HW_RES_CODE = "EDU1005";
	public static final String T_COMMENT_CODE = "EDU1205";
	public static final String C_NOTICE_SEND_CODE = "EDU1206";

	public static final String DOCMENT_DOCUMENT = "EDU10200";
	public static final String FACKBOOK = "EDU10003";
	public static final String GETVACD = "EDU1003";
	public static final String LOGIN = "EDU1001";
	public static final String REGISTER = "EDU1002";
	public static final String USERINFO = "EDU1101";
	public static final String CHANGEUSERINFO = "EDU1102";
	public static final String FINDPASSWORD = "EDU1108";
	public static final String DELETECHILDINFO = "EDU1110";
	public static final String CHANGEUSERTEL = "EDU1111";
	public static final String FOOD = "EDU10015";
	public static final String SCHOOL_SHOW = "EDU10016";
	public static final String PAYLIST = "EDU10006";
	public static final String DELETECOLLECTION = "EDU0252";
	public static final String GETBONUS = "EDU1301";
	public static final String QUERYBONUS = "EDU1303";
	public static final String BONUSHISTORY = "EDU1302";

	public static final String COLLECTIONLIST = "EDU0251";

	public static final String CHECK_KEYWORD = "EDU1215";

	public static final String MYSCHOOL_CLASS = "EDU10220";

	public static final String CREATE_CLASS = "EDU0303";
	public static final String SEARCH_SCHOOL = "EDU0300";

	public static final String SEARCH_CLASS = "EDU0304";

	public static final String COLLECT_INTERFACE = "EDU0250";

	public static final String STUDENT_COURSE_CODE = "EDU1211";
	public static final String ADD_STUDENT = "EDU1109";

	public static final String MY_NEWS_DATA = "EDU0204";
	public static final String SCHOOL_NEWS_DATA = "EDU0050";
	public static final String SEARCH_USER = "EDU0100";
	public static final String APPLY_JOIN_CLASS = "EDU1112";

	public static final String FAV_ZONE_DATA = "EDU0206";
	public static final String PUBLISH_ZONE_DATA = "EDU0201";
	public static final String FRIEND_ZONE_DATA = "EDU0200";

	public static final String REVIEW_DATA = "EDU0208";

	/**
	 * Same value as DELETE_ZONE_SAYING; code that matches on the string cannot tell the two apart.
	 */
	public static final String REPLY_LIST = "EDU0207";
	public static final String CHANGE_PASSWORD = "EDU1105";

	public final static String SCHOOL_INFO = "EDU0301";
	public static final String DELETE_ZONE_DATA = "EDU0205";
	public static final String DELETE_ZONE_SAYING = "EDU0207";
	public static final String DELETE_MY_NEWS_DATA = "EDU0209";
	public static final String DELETE_ALL_MY_NEWS_DATA = "EDU0210";
	public static final String SEND_CODE = "EDU1201";
	public static final String PAYHISTROYLIST = "EDU10010";
	public static final String PAYSTATE = "EDU10009";
	public static final String PAYHISTROY = "EDU10007";
	public static final String LOGINNAME = "EDU10014";
	/**
	 * Unlike the codes around it, this value does not follow the EDU-plus-digits form.
	 */
	public static final String SAVE_USER = "UserLoginCon";

	public static final String JOSON_FILE = "EDU1401";

	/**
	 * SERVER_HOST and HTTP_PATH hold the same string, with a port and a trailing slash, so
	 * relative paths can be appended directly; SERVER_URL has neither a port nor a trailing slash.
	 */
	public static final String SERVER_HOST = "http://app.school-platform.example:8080/";
	public static final String SERVER_URL = "http://www.school-platform.example";
	public static final String HTTP_PATH = "http://app.school-platform.example:8080/";

	/**
	 * 32 short code strings picked by position; the array reference is final but its elements can
	 * still be reassigned, and reading it triggers class initialisation.
	 */
	public static final String[] face = new String[] { "wxa", "dxa", "jla",
			"chq", "lba", "gzh", "shq", "fha", "jya", "wya", "bka", "awa",
			"kha", "fda", "han", "pza", "xua", "hxa", "yun", "tpa", "shk",
			"xka", "ksh", "niu", "shl", "wsh", "oka", "ff0", "hja", "shj",
			"zya", "jzh" };
	/**
	 * Three base addresses; SERVER_DEFAULT starts as the first of them and, not being final, can
	 * be pointed at another at run time.
	 */
	public static final String[] SERVER_DOMAIN = { "http://t.learning-portal.example",
			"http://u.learning-portal.example", "http://m.learning-portal.example" };
	public static String SERVER_DEFAULT = SERVER_DOMAIN[0];

	/**
	 * Built once, when this class is initialised, from the StaticData file server address, port
	 * and GetUPSP() segment; later changes in StaticData are not picked up unless this field is
	 * reassigned.
	 */
	public static String UPLOAD_PATH = "http://" + StaticData.getInstance().GetFileServerIP() + ":"
			+ StaticData.getInstance().getFSPT() + "/" + StaticData.getInstance().GetUPSP();
	/**
	 * Same host and port as UPLOAD_PATH, but with the fixed UploadExtension segment in place of
	 * GetUPSP().
	 */
	public static String UPLOAD_PATH_2 = "http://" + StaticData.getInstance().GetFileServerIP() + ":"
			+ StaticData.getInstance().getFSPT() + "/UploadExtension";
	public static String DB_NAME = "eduSun_";
	/**
	 * 200 by 133 keeps roughly a 3:2 width-to-height ratio (200 / 133 ≈ 1.50).
	 */
	public static final int IMAGE_SMALL_HEIGHT = 133;
	public static final int IMAGE_SMALL_WIDTH = 200;

}
