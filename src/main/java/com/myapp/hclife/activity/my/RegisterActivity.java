/*
 * First step of registration. It checks the typed phone number, passes it to RegisterCodeActivity,
 * and closes itself.
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

//注册：填写手机号Activity
@InjectLayer(value=R.layout.activity_register,parent=R.id.common)
public class RegisterActivity extends BaseActivity{
	// 控件
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		
		static TextView register_btn;
		
		static TextView name_txt;
	}

	// 返回键
	@InjectView
	TextView left_btn;
	// 返回键文字
	@InjectView
	TextView left_txt;
	// 手机号输入
	@InjectView
	EditText edit_register;
	
	@InjectInit
	void init(){
		MyApplication.logger.s("子类的初始化");

		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("注册");
		// 设置返回按钮
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
	
	}
	
	// 点击事件
	private void click(View view) {

		switch (view.getId()) {
		case R.id.register_btn:
			// Only the length is checked, and the text is not trimmed. Any 11 characters pass,
			// even ten digits plus a trailing space, while 10 or 12 characters show the toast.
			if(edit_register.getText().toString().length()==11){
			// 下一步：RegisterCodeActivity 向这个手机号发送验证码
			Intent intent=new Intent(this,RegisterCodeActivity.class);
			// The next screen reads the number from the "phone" extra.
			intent.putExtra("phone", edit_register.getText().toString());
			startActivity(intent);
			// Finishing after starting the next step removes this screen from the back stack, so
			// back from the code screen does not return here.
			finish();
			}else{
				
				Utils.showToast(this, "请输入正确的手机号");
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
