package com.myapp.hclife.utils;

/**
 * 接口地址和签名密钥
 */
public class Contants {
	/** 服务器根地址，系统属性 lanfu.server */
	public static String rul_head = System.getProperty("lanfu.server", "http://127.0.0.1:8080");
	/** 接口地址，所有请求都发到这里 */
	public static String rul = rul_head + "/api";
	/** 签名密钥：sign = md5(app + class + MIYAO)，系统属性 lanfu.key */
	public static String MIYAO = System.getProperty("lanfu.key", "lanfu-stub-key");
}
