/*
 * Collects an owner's name, phone and address and submits a request to join the community whose id
 * arrives in the "store_id" intent extra. click validates the trimmed inputs in order and shows a
 * toast for the first failure, calling toChck only when every check passes. toChck posts the
 * signed request together with the signed-in user's id, and callBack_data parses the reply with
 * JsonUtil. On status "0" a dialog shows the server message, and its confirm button opens
 * CommunityDetails_Ac for the same id and closes this screen.
 */
package com.myapp.hclife.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我要入住
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_check_in)
public class CheckIn_Ac extends BaseActivity{

	/**
	 * Only sets up the header title and back button; nothing is loaded until the user submits.
	 */
	@InjectInit
	void init() {
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("我要入住");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
	}

	/**
	 * The injection library fills these fields and routes their clicks to click, including the
	 * check_in submit button.
	 */
	@InjectAll({ @InjectBinder(listeners = { OnClick.class }, method = "click"), })
	static class Views {
		static TextView check_in;
		static TextView name_txt;
		static LinearLayout left;
	}

	@InjectView
	TextView left_btn, left_txt;

	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.check_in:
			// The trimmed values are kept in fields because toChck reads them when building the
			// request.
			name_str = name_edit.getText().toString().trim();
			phone_str = phone_edit.getText().toString().trim();
			add_str = add_edit.getText().toString().trim();
			// Checks stop at the first failure; the phone check looks only at length, so 10 or 12
			// characters fail and any 11 characters pass.
			if (name_str.length() < 1) {
				Toast.makeText(CheckIn_Ac.this, "请填写正确的业主名", Toast.LENGTH_LONG)
						.show();
			} else if (phone_str.length() != 11) {
				Toast.makeText(CheckIn_Ac.this, "请填写正确的业主电话", Toast.LENGTH_LONG)
						.show();
			} else if (add_str.length() < 1) {
				Toast.makeText(CheckIn_Ac.this, "请填写正确的业主地址", Toast.LENGTH_LONG)
						.show();
			}else{
				toChck();
			}

			break;
		default:
			break;
		}
	}

	private void toChck() {
		// The loading dialog opened here is dismissed at the end of callBack_data.
		showDialog(this, "数据加载中...");
		// The sign is the digest of the app and class values joined with Contants.MIYAO, so it
		// must match the app and class sent below.
		String sign = Utils.stringTomd5("StoreCommunityRequestResident"+Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "RequestResident");
		parmas.put("sign", sign);
		parmas.put("store_id", getIntent().getStringExtra("store_id"));
		// Reads the user from the application object, so a user must be set there before
		// submitting.
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("owner_name", name_str);
		parmas.put("owner_phone", phone_str);
		parmas.put("owner_address", add_str);

		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	@InjectView
	EditText name_edit, phone_edit, add_edit;
	String name_str = "", phone_str = "", add_str = "";
	/**
	 * 处理入住申请的返回结果
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			// Only a transport status of 0 is parsed; any other status just dismisses the dialog.
			switch (entity.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil()
							.parseJsonFinal(entity.getContentAsString());
					// The status from the parsed map must equal the string "0"; otherwise the
					// server msg is shown as a toast.
					if (http_data.get("status").equals("0")) {
						 new AlertDialog.Builder(CheckIn_Ac.this)
						    .setTitle("提示：")
						    .setMessage(http_data.get("msg").toString())
						    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    	    @Override
								public void onClick(DialogInterface dialog, int which) {
						    		//返回社区详情
						    		startActivity(new Intent(CheckIn_Ac.this, CommunityDetails_Ac.class).putExtra("id", getIntent().getStringExtra("store_id")));
						    		finish();
						    	}
						    }).show();
					} else {
						Toast.makeText(CheckIn_Ac.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A parse failure is logged and the loading dialog is closed.
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			// Dismisses the loading dialog for every outcome, after the branch above has run.
			endDialog();
		}
	};
	/**
	 * Holds the parsed reply map read by the callback.
	 */
	private HashMap<String, Object> http_data;
}
