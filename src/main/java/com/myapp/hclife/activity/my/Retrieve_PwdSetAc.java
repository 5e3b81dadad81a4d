/*
 * Last step of password recovery. It collects the new password twice and checks locally that it is
 * non-empty and that both entries match. It then sends the password with the phone number from the
 * "phone" extra to the ForgetPasswordThree endpoint. On a success reply it opens LoginActivity and
 * finishes.
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value=R.layout.activity_retrieve_pwdset,parent=R.id.common)
public class Retrieve_PwdSetAc extends BaseActivity{
	// 控件
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		/**
		 * Clicks on these views are bound to click(View), and the names match the ids that the
		 * switch tests.
		 */
		static LinearLayout left;
		
		static TextView submit_btn;
		
		static TextView name_txt;
	}

	// 第一次得到相应实体类引用
	private HashMap<String, Object> http_data;
	//返回
	@InjectView
	TextView left_btn;
	// 返回键文字
	@InjectView
	TextView left_txt;
	//输入两次密码
	@InjectView
	EditText edit_pwd1,edit_pwd2;
	//显示密码复选框
	@InjectView
	CheckBox show_pwd_box;

	
	@InjectInit
	void init(){
		MyApplication.logger.s("子类的初始化");

		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("找回密码");
		// 设置返回按钮
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
	
	}
	
	//设置密码接口
	private void setPwd() {
		
		showDialog(this, "数据加载中...");
		
		// 接口名
		String cmd = "StoreCate_WM_ForgetPasswordThree";
		// sign
		String sign = Utils.stringTomd5(cmd+Contants.MIYAO);
		
		// cmd is app plus class ("Store" + "Cate_WM_ForgetPasswordThree"), and the sign is its
		// digest with Contants.MIYAO appended.
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_ForgetPasswordThree");
		parmas.put("sign", sign);
		// The number is read from the intent at send time and goes out under the key phone, unlike
		// the mobile key used by the earlier steps.
		String phone=getIntent().getStringExtra("phone");
		parmas.put("phone", phone);
		// Only edit_pwd1 is sent, since click has already confirmed that edit_pwd2 equals it.
		parmas.put("password", edit_pwd1.getText().toString());
		
		FastHttp.ajax(Contants.rul, parmas, callBack_setpwd);
		
	}
	//设置密码返回
	AjaxCallBack callBack_setpwd = new AjaxCallBack() {
		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity responseEntity) {

			endDialog();

			switch (responseEntity.getStatus()) {
			// 请求成功
			case 0:
				try {
					http_data = new JsonUtil()
							.parseJsonFinal(responseEntity
									.getContentAsString());
					// Success is the JSON status string "0"; otherwise the server's msg is shown
					// and the typed passwords stay in place for another try.
					if (http_data.get("status").equals("0")) {

						Intent intent=new Intent(Retrieve_PwdSetAc.this,LoginActivity.class);
						startActivity(intent);
						finish();

					} else {

						Toast.makeText(Retrieve_PwdSetAc.this,
								http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				endDialog();
				break;
			}
		}
	};
	
	@InjectResume  // 重新走生命周期的时候
	private void resume(){
		System.out.println("activity生命周期会走这里哦");
		
	}
	
	// 点击事件
	private void click(View view) {

		switch (view.getId()) {
		case R.id.submit_btn:
			// The checks run in order, empty first and then mismatch. For example, "abc" and "abd"
			// get the mismatch toast, while an empty first field gets the empty toast whatever the
			// second field holds. The comparison is exact and case-sensitive.
			if(edit_pwd1.getText().toString().length()>0){
				if(edit_pwd1.getText().toString().equals(edit_pwd2.getText().toString())){
					
					setPwd();
				}else{
					
					Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
				}
			}else{
				
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}
}
