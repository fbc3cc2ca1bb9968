/*
 * Serializable holder for a user-info response: ids, profile text, role, level, contact fields, a
 * ChInfo child list and an error message. The class declares no methods, so none of its fields is
 * read or written here. chInfoList starts null and errMsg starts as "".
 */
package com.bratanor.xml.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取用户基本信息响应信息
 */
public class UserInfoResp implements Serializable {

    // 用户id
    private String id;
    // 登录名
    private String loginName;
    // 性别
    private String gender;
    // 用户名称
    private String realName;
    // 个性签名
    private String signature;
    // 头像
    private String headUrl;
    // 用户邮箱
    private String email;
    // 基本信息修改时间
    private String modification;

    // 角色
    private String roleid;

    // 用户级别
    private int level;

    private String birthday;
    private String remark;
    private String tel;

    // 孩子信息
    private List<ChInfo> chInfoList = null;

    // 错误信息
    private String errMsg = "";

}
