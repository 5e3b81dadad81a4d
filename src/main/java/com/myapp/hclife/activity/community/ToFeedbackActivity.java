/*
 * Collects a feedback message with contact details and sends it as one signed request. Tapping the
 * right title text runs click, which checks that the body, name, phone and address are non-empty,
 * in that order, and shows a toast for the first empty one. Only when all four pass does sendInfo
 * post the fields to Contants.rul. callBack_data closes the dialog, shows the result, and finishes
 * the activity only when the JSON status is "0".
 */
package com.myapp.hclife.activity.community;

import android.view.View;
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
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.tofeedback)
public class ToFeedbackActivity extends BaseActivity{
	/**
	 * Routes clicks on left and right_txt to click(View).
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static TextView right_txt;
	}
	@InjectView
	EditText  add,e_mail,edit,name,tel_phone;
	@InjectView
	TextView left_btn, left_txt;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("意见反馈");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(com.myapp.lanfu.R.drawable.back);
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("发送");
	}

	/**
	 * Runs on each resume and only prints a line to standard output.
	 */
	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	private void sendInfo() {
		showDialog(this, "数据加载中...");
		String str = "StoreCommunityAddFeedback"+ Contants.MIYAO;
		// The sign covers only the action name plus Contants.MIYAO; the field values are not part
		// of it.
		String sign = Utils.stringTomd5(str);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "AddFeedback");
		parmas.put("sign", sign);
		// Name, phone, email and address are trimmed, but body is sent as typed, surrounding
		// whitespace included.
		parmas.put("contact_name", name.getText().toString().trim());
		parmas.put("contact_tel", tel_phone.getText().toString().trim());		
		parmas.put("contact_email", e_mail.getText().toString().trim());
		parmas.put("contact_address", add.getText().toString().trim());
		parmas.put("body", edit.getText().toString());
		parmas.put("is_owner", "1");
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// The store is taken from the "str_store_id" intent extra.
		parmas.put("store_id", getIntent().getStringExtra("str_store_id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	AjaxCallBack callBack_data = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			// The dialog is closed before parsing, so it ends even when the JSON cannot be read.
			endDialog();
			switch (entity.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(entity.getContentAsString());
					// On status "0" the screen closes; otherwise the server's msg is shown and the
					// input is kept for another try.
					if (json.getString("status").equals("0")) {
						Toast.makeText(ToFeedbackActivity.this, "提交成功", Toast.LENGTH_LONG).show();
						finish();
					}else {
						Toast.makeText(ToFeedbackActivity.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A parse error is only logged; the user sees no message.
					e.printStackTrace();
				}
				break;

			default:
				endDialog();
				break;
			}
	}
	};
	
	private void click(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right_txt:
			// Lengths are checked on the untrimmed text, so a field of only spaces counts as
			// filled; the email field is not checked.
			if(edit.getText().toString().length()<1){
				Toast.makeText(ToFeedbackActivity.this, "请输入您的意见", Toast.LENGTH_LONG).show();
			}else if(name.getText().toString().length()<1){
				Toast.makeText(ToFeedbackActivity.this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
			}else if(tel_phone.getText().toString().length()<1){
				Toast.makeText(ToFeedbackActivity.this, "请输入联系人电话", Toast.LENGTH_LONG).show();
			}else if(add.getText().toString().length()<1){
				Toast.makeText(ToFeedbackActivity.this, "请输入联系人地址", Toast.LENGTH_LONG).show();
			}else{
				sendInfo();
			}
			break;
		default:
			break;
		}
	}
}
