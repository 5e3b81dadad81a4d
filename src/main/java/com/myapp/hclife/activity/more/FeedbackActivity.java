/*
 * Collects a feedback text and posts it to the shared server endpoint. init adds a send label on
 * the right of the title bar, and click sends only when the edit box is not empty. sendInfo builds
 * a signed form whose reply goes to callBack_data. That callback closes the loading dialog, then
 * either finishes the screen on success or shows the server message.
 */
package com.myapp.hclife.activity.more;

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

@InjectLayer(parent = R.id.common, value = R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static LinearLayout left;
		static TextView name_txt,right_txt;
	}
	
	@InjectView
	TextView left_txt,left_btn;
	@InjectView
	EditText edit;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("意见反馈");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("发送");
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	private void click(View v) {
		switch (v.getId()) {
		case R.id.right_txt:
			// Any non-empty text passes, including text made only of spaces.
			if(edit.getText().toString().length()>0){
				sendInfo();
			}else{
				Toast.makeText(FeedbackActivity.this, "请输入您的意见", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.left:
			finish();
			break;
		}
	}

	private void sendInfo() {
		showDialog(FeedbackActivity.this, "数据加载中...");
		// The signed string is the app value followed by the class value, Store plus
		// Cate_Feedback, then the key from Contants; the other screens build their sign the same
		// way for their own class.
		String sign = Utils.stringTomd5("StoreCate_Feedback" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_Feedback");
		parmas.put("sign", sign);
		parmas.put("body", edit.getText().toString());
		// Reads the logged-in user, so this screen expects one; MoreActivity opens it only when
		// LoginUtils.isLogin() is true.
		parmas.put("userid",MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_data);

	}

	AjaxCallBack callBack_data = new AjaxCallBack() {
		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			// A transport status of 0 is followed by a second check on the JSON status field,
			// which must be the string 0. Any other value shows the server's msg text, and a body
			// that fails to parse shows the failure toast.
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(response.getContentAsString());
					if (jsonObject.getString("status").equals("0")) {
						Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(FeedbackActivity.this, jsonObject.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				endDialog();
				Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
