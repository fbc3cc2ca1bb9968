/*
 * Copies one chosen user entry and the server endpoints from a LoginUserInfo login reply into the
 * StaticData singleton, then builds the two upload URLs in StaticValue from the file-server IP and
 * port it just stored. The caller picks the entry by index: SelectRoleActivity passes 0 or 1 for
 * its two avatars, and WelcomeLoginActivity passes the index whose id matches the saved user id.
 * It must run before TbCacheActivity starts, because that screen reads the user id and server
 * values back from StaticData.
 */
package com.bratanor.edusun.login;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.login.model.UserList;
import com.bratanor.util.StaticValue;

/**
 * 登录信息保存
 */
public class SaveLoginInfo {
	/**
	 * index must be a valid position in login.getList(), or an IndexOutOfBoundsException is
	 * thrown. roleId and IMPT must parse as integers; a NumberFormatException part way through
	 * leaves StaticData only partly updated.
	 */
	public void saveLoginXMPP(LoginUserInfo login, int index, String pwd) {
		StaticData.getInstance().setRoleId(
				Integer.parseInt(login.getList().get(index).getRoleId()));
		StaticData.getInstance().setUserID(login.getList().get(index).getId());
		StaticData.getInstance().setUserPWD(pwd);
		StaticData.getInstance().setLoginName(
				login.getList().get(index).getLoginName());
		StaticData.getInstance().setUserName(
				login.getList().get(index).getRealName());// 读取服务器数据
		StaticData.getInstance().setRoleType(
				login.getList().get(index).getRoleType());
		StaticData.getInstance().setHeadUrl(
				login.getList().get(index).getHeadUrl());
		StaticData.getInstance().setTeacherScID(
				login.getList().get(index).getSchId());
		StaticData.getInstance().setTeacherClsId(
				login.getList().get(index).getClsId());
		StaticData.getInstance().setsubId(login.getList().get(index).getSubId());
		StaticData.getInstance().setsubName(login.getList().get(index).getSubName());
		StaticData.getInstance().SetWSPT(login.getWSPT());
		StaticData.getInstance().SetWSSP(login.getWSSP());
		StaticData.getInstance().SetWSIP(login.getWSIP());
		
		StaticData.getInstance().SetIMIP(login.getIMIP());
		StaticData.getInstance().SetIMPT(Integer.parseInt(login.getIMPT()));
		StaticData.getInstance().SetDM(login.getDOMA());
		
		StaticData.getInstance().SetFSPT(login.getFSPT());
		StaticData.getInstance().SetFileServerIP(login.getFSIP());
		
		StaticData.getInstance().SetUPSP(login.getUPSP());
		StaticData.getInstance().SetDESP(login.getDESP());
		
		StaticValue.UPLOAD_PATH = "http://"
				+ StaticData.getInstance().GetFileServerIP() + ":"
				+ StaticData.getInstance().getFSPT() + "/upload/UploadServlet";
		StaticValue.UPLOAD_PATH_2 = "http://"
				+ StaticData.getInstance().GetFileServerIP() + ":"
				+ StaticData.getInstance().getFSPT() + "/UploadExtension";
	}
}
