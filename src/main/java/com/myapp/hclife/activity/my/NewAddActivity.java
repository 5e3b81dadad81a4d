/*
 * Form for adding a delivery address: name, phone, street address and a region picked from a
 * dialog. init shows the first region and sets region_id from it. toGetCity lets the user pick
 * another region by its index into MainActivity2.region_names and MyApplication.list_Region, so
 * those two lists must stay in the same order. The save button posts the form text to
 * Cate_WM_AddAddress. On success it toasts the server message and closes; otherwise it only
 * toasts.
 */
package com.myapp.hclife.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.myapp.hclife.MainActivity2;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.common, value = R.layout.activity_newadd)
public class NewAddActivity extends BaseActivity {
	@InjectView
	TextView left_btn,left_txt,city;
	@InjectView 
	EditText name_edit,phone_edit,add_edit;
	private HashMap<String, Object> http_data;
	/**
	 * Replaced by a new builder on each toGetCity call.
	 */
	AlertDialog.Builder bd;
	/** 所选区域的 id（和 MainActivity2.region_names 同序的 MyApplication.list_Region 里取） */
	String region_id;
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("新建送餐地址");
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("保存");
		// Both region lists must have at least one entry here, or get(0) and [0] throw when the
		// screen opens.
		city.setText(MainActivity2.region_names[0]);
		region_id = MyApplication.list_Region.get(0).get("region_id").toString();
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
	}
	/** 保存 
	 */
	private void toSave() {
		// callBack_add closes this dialog.
		showDialog(NewAddActivity.this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_WM_AddAddress"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class","Cate_WM_AddAddress");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// The fields are sent exactly as typed; empty input is not checked before the request.
		parmas.put("name", name_edit.getText().toString());
		parmas.put("region_id", region_id);
		parmas.put("address", add_edit.getText().toString());
		parmas.put("mobile", phone_edit.getText().toString());
		FastHttp.ajax(Contants.rul, parmas, callBack_add);
	}
	/**
	 * Handles the add-address response; only a server status of "0" closes the screen.
	 */
	AjaxCallBack callBack_add = new AjaxCallBack() {
		
		@Override
		public void callBack(ResponseEntity response) {
			
			// The dialog closes before parsing, so it also closes when parsing fails.
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil()
							.parseJsonFinal(response
									.getContentAsString());

					// Both branches toast the server's msg; only the success branch finishes the
					// activity.
					if (http_data.get("status").equals("0")) {// 请求成功
						Toast.makeText(NewAddActivity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
						finish();
					} else {
                        Toast.makeText(NewAddActivity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// A parse failure keeps the screen open with the form intact.
					e.printStackTrace();
				}
				break;
			default:
				endDialog();
				break;
			}
		
		}
		@Override
		public boolean stop() {
			return false;
		}
	};
	/**
	 * Each call returns a new builder tied to this activity.
	 */
	public AlertDialog.Builder createAlertDlgBuilder() {
		return new AlertDialog.Builder(this);
	}
	@InjectResume
	private void resume(){
		System.out.println("activity生命周期会走这里哦");
	}
	private void click(View v) {
		switch (v.getId()) {
			// Tapping the region row opens the picker.
			case R.id.city_ly:
				toGetCity();
				break;
			case R.id.right_txt:
				toSave();
				break;
			case R.id.left:
				finish();
				break;
		}
	}
	/** 获取城市列表
	 */
	private void toGetCity() {
		bd = createAlertDlgBuilder();
		bd.setItems(MainActivity2.region_names,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The tapped index which picks both the shown name and the id. For
						// example, which=2 shows region_names[2] and sets region_id from
						// list_Region.get(2).
						city.setText(MainActivity2.region_names[which]);
						region_id = MyApplication.list_Region.get(which).get("region_id").toString();
					}
				});
		bd.setTitle("区域列表");
		bd.show();
	}
	/**
	 * These static views are filled by injection, and their clicks go to click; a tap on city_ly
	 * opens the region picker.
	 */
	@InjectAll({
		@InjectBinder(listeners = OnClick.class, method = "click")
	})
	static class Views {
		static LinearLayout left;
		static TextView name_txt,right_txt,city_txt;
		static RelativeLayout city_ly;
	}
}
