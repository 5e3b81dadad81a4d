/*
 * Login screen that checks both fields are non-empty, then posts the phone and password with a
 * fixed signature through FastHttp.ajax to Contants.rul. On a reply whose "status" is "0",
 * callBack builds a User from the "data" map, saves it with FileUtil under the key "user", sets it
 * as MyApplication's current user, starts JPush and closes the screen. Any other status shows the
 * server's "msg", and a parse failure shows a generic toast. The title bar views are bound through
 * the static Views class, whose clicks reach click().
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.entity.User;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.FileUtil;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 登录页面
 * 
 */

@InjectLayer(parent = R.id.common, value = R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@InjectView
	EditText name_edit, pwd_edit;

	@InjectView
	TextView left_txt, left_btn;
	private HashMap<String, Object> http_data;
	/**
	 * Shared reply handler for toLogin; it reads pwd_edit when the reply arrives, so the stored
	 * password is whatever the field holds at that moment.
	 */
	AjaxCallBack callBack = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			// Closes the progress dialog opened in toLogin before any branch runs, so no outcome
			// leaves it on screen.
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					// The status is compared as the string "0"; a reply without "status" throws
					// here and falls into the catch, which shows the 数据异常 toast.
					if (http_data.get("status").equals("0")) {
						HashMap<String, Object> dada = (HashMap<String, Object>) http_data
								.get("data");
						User UserLogin = new User();
					
						// Prefixing "" turns a missing nickname into the text "null"; the fields
						// below call toString, so a missing userid, phone or avatar throws into
						// the catch instead.
						UserLogin.setNike("" + dada.get("nickname"));
						UserLogin.setUser_id(dada.get("userid").toString());
						UserLogin.setName(dada.get("phone").toString());
						UserLogin.setHead_img(dada.get("avatar").toString());
						UserLogin.setPwd(pwd_edit.getText().toString());
						// Saving under "user" and setting MyApplication's user go together;
						// MyActivity's refreshInfo reads the in-memory user when the tab resumes.
						FileUtil.saveObject(LoginActivity.this, UserLogin, "user");
						MyApplication.getInstance().user = UserLogin;
						
						
						JPushInterface.setDebugMode(true); 
				        JPushInterface.init(LoginActivity.this);    
				
						finish();
					} else {
						Toast.makeText(LoginActivity.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "数据异常",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				endDialog();
				break;
			}
		}
	};

	
	/**
	 * Holds the "my" extra sent by MyActivity's login entry, or null when the launcher sent none.
	 */
	String from="";
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("登陆");
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("注册");

		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		
		Intent intent1 = getIntent();
		from = intent1.getStringExtra("my");
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	private void click(View v) {
		switch (v.getId()) {
		case R.id.right_txt:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			// Finishing here means Back from the register screen does not return to this login
			// screen.
			finish();
			break;
		case R.id.left:
			finish();
			break;
		case R.id.login_btn:
			// Only emptiness is checked, so a field holding just spaces passes.
			if (name_edit.getText().toString().length() > 0) {
				if (pwd_edit.getText().toString().length() > 0) {
					toLogin();
				} else {
					Utils.showToast(LoginActivity.this, "请输入密码");
				}
			} else {
				Utils.showToast(LoginActivity.this, "请输入用户名");
			}

			break;
		case R.id.forgot_pwd:
			 Intent intent1 = new Intent(this,Retrieve_PasswordAc.class);
			 startActivity(intent1);
			break;
		default:
			break;
		}
	}
	

	private void toLogin() {
		showDialog(LoginActivity.this, "数据加载中...");
		// The signature is the MD5 of the app and class values joined ("Cas" + "Login") plus
		// Contants.MIYAO, so it is the same for every login and covers neither phone nor password.
		String str = "CasLogin" + Contants.MIYAO;
		String sign = Utils.stringTomd5(str);

		// LinkedHashMap keeps the parameters in the order they are put.
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();

		parmas.put("app", "Cas");
		parmas.put("class", "Login");
		parmas.put("sign", sign);
		parmas.put("phone", name_edit.getText().toString());
		parmas.put("password", pwd_edit.getText().toString());

		FastHttp.ajax(Contants.rul, parmas, callBack);
	}

	@InjectAll(value = { @InjectBinder(listeners = { OnClick.class }, method = "click") })
	static class Views {
		static LinearLayout left;
		static TextView name_txt, right_txt, login_btn, forgot_pwd;
	}
}
