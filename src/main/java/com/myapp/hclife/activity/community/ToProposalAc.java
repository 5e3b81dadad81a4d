/*
 * Lets the user write a proposal and submit it. init shows the title passed in title_name and a
 * send button. click checks the text, sendInfo posts it with the user id and an optional store id,
 * and callBack_data closes the screen on success or shows the server's message. The loading dialog
 * opened in sendInfo is closed as soon as any reply arrives.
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

/**
 * 发表提议（extras: title_name，从社区详情进来时还有 str_store_id）
 */
@InjectLayer(parent = R.id.common, value = R.layout.to_proposal)
public class ToProposalAc extends BaseActivity{
	/**
	 * The injection framework binds each view in Views and sends its clicks to click.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static TextView right_txt;
	}
	@InjectView
	EditText edit;
	@InjectView
	TextView left_btn, left_txt;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText(getIntent().getStringExtra("title_name"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("发送");
	}

	private void sendInfo() {
		showDialog(this, "数据加载中...");
		// The signing string is the app and class values below joined with Contants.MIYAO. It must
		// change if either value changes.
		String str = "StoreCommunityAddProposal"+ Contants.MIYAO;
		String sign = Utils.stringTomd5(str);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "AddProposal");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// 从提议详情进来时没有小区id，为空
		parmas.put("store_id", getIntent().getStringExtra("str_store_id"));
		// The body is sent exactly as typed, without trimming. click only checks that the trimmed
		// text is not empty.
		parmas.put("body", edit.getText().toString());
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	AjaxCallBack callBack_data = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			// The dialog is closed before the status is examined, so it is dismissed whatever the
			// status or parse result.
			endDialog();
			switch (entity.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(entity.getContentAsString());
					// Success needs status equal to the string "0"; finish then returns to the
					// calling screen. On any other value the screen stays open with the text
					// intact, so the user can send again.
					if (json.getString("status").equals("0")) {
						Toast.makeText(ToProposalAc.this, "提交成功", Toast.LENGTH_LONG).show();
						finish();
					}else {
						Toast.makeText(ToProposalAc.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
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
	
	private void click(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right_txt:
			// Whitespace-only text counts as empty. For example, "   " shows the prompt and sends
			// nothing.
			if(edit.getText().toString().trim().length()<1){
				Toast.makeText(ToProposalAc.this, "请输入您的提议", Toast.LENGTH_LONG).show();
			}else{
				sendInfo();
			}
			break;
		default:
			break;
		}
	}
}
