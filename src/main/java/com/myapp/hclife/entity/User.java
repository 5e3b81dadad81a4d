/*
 * Holds the logged-in user's id, phone-number name, nickname and head image. Each starts as "", so
 * a fresh User has an empty user_id and LoginUtils.isLogin reports it as not logged in.
 */
package com.myapp.hclife.entity;

import java.io.Serializable;

/**
 * 登录用户（保存在文件 "user" 里）；new User() 是未登录的游客
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id = "";
	private String name = "";// 手机号
	private String nike = "";
	private String head_img = "";
	/**
	 * transient keeps the password out of serialization. A User read back from file therefore has
	 * pwd null, not "", and the class has no getter for it.
	 */
	private transient String pwd = ""; // 不写入文件

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNike() {
		return nike;
	}

	public void setNike(String nike) {
		this.nike = nike;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
