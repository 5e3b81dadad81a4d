package com.myapp.hclife.utils;

import com.myapp.hclife.MyApplication;
import com.myapp.hclife.entity.User;

/**
 * 登录状态
 */
public class LoginUtils {

	/** 有用户并且有用户id才算登录（退出登录时 user 被置为 null） */
	public static boolean isLogin() {
		User user = MyApplication.getInstance().user;
		return user != null && user.getUser_id().length() > 0;
	}

	public static String getUserNickName() {
		return MyApplication.getInstance().user.getNike();
	}
}
