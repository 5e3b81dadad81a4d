/*
 * Login state comes from the user object held by the application instance, so that user must be
 * set before either method is called.
 */
package com.myapp.hclife.utils;

import com.myapp.hclife.MyApplication;

/**
 * 登录状态
 */
public class LoginUtils {

	/** 有用户id才算登录（游客的 user_id 是 ""） */
	public static boolean isLogin() {
		return MyApplication.getInstance().user.getUser_id().length() > 0;
	}

	public static String getUserNickName() {
		return MyApplication.getInstance().user.getNike();
	}
}
