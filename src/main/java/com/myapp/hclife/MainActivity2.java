/*
 * Shows the home screen. It asks the server for the regions around the stored coordinates, shows
 * the current region in the top bar, and opens the table-booking, takeaway or community screen
 * from its three buttons. onCreate wires the buttons and then calls getRegion. The reply arrives
 * later in callBack_Region, which fills region_names and MyApplication.list_Region in the same
 * order and writes the current region into MyApplication's district fields, where other screens
 * read it.
 */
package com.myapp.hclife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.myapp.hclife.activity.community.Community_Ac;
import com.myapp.hclife.activity.diancan.DingCanActivity;
import com.myapp.hclife.activity.waimai.WaiMaiAc;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 首页：当前区域，订餐 / 外卖 / 社区
 */
public class MainActivity2 extends Activity implements View.OnClickListener {
	/** 区域名称，和 MyApplication.list_Region 顺序一致（新建/修改地址时选城市用） */
	public static String[] region_names;
	private TextView top_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.logger.s("首页的初始化");
		top_txt = (TextView) findViewById(R.id.top_txt);
		findViewById(R.id.dingc).setOnClickListener(this);
		findViewById(R.id.waim).setOnClickListener(this);
		findViewById(R.id.shey).setOnClickListener(this);
		// The request is sent each time this activity is created, so the region list and district
		// are refreshed whenever the home page is rebuilt.
		getRegion();
	}

	/**
	 * 获取所有的区域信息
	 */
	private void getRegion() {
		// The sign string is the app value and the class value joined with Contants.MIYAO and
		// passed through Utils.stringTomd5, as in the other requests in these activities. If app
		// or class changes, this string must change with it.
		String sign = Utils.stringTomd5("BaseGetAreaByGps" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Base");
		parmas.put("class", "GetAreaByGps");
		parmas.put("sign", sign);
		// These are the strings written by MyApplication's location listener. They are empty
		// strings until the first fix arrives.
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		FastHttp.ajax(Contants.rul, parmas, callBack_Region);
	}

	AjaxCallBack callBack_Region = new AjaxCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(ResponseEntity response) {
			// Only FastHttp status 0 is handled. Any other status is ignored without a message.
			switch (response.getStatus()) {
			case 0:
				try {
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					// status is compared as the string "0". Any other value shows the server's msg
					// in a toast and leaves region_names and list_Region as they were.
					if (http_data.get("status").equals("0")) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
						region_names = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							region_names[i] = (String) list.get(i).get("region_name");
							// 当前所在的区域：订餐、社区打开时默认选它
							if (list.get(i).get("is_area_now").equals("true")) {
								top_txt.setText(region_names[i]);
								MyApplication.getInstance().district = region_names[i];
								// If several entries are flagged as current, the last one wins,
								// because each match overwrites the top text and both district
								// fields.
								MyApplication.getInstance().district_id = list.get(i).get("region_id").toString();
							}
						}
						// This is the fallback when no entry is flagged. For example, with regions
						// [A, B] and neither current, the bar shows A, but district and
						// district_id keep their previous values.
						if (top_txt.getText().length() < 1 && region_names.length > 0) {
							top_txt.setText(region_names[0]);
						}
						// list_Region is the same list that region_names was built from, so index
						// i refers to the same region in both.
						MyApplication.list_Region = list;
					} else {
						Toast.makeText(MainActivity2.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dingc:// 订餐
			startActivity(new Intent(this, DingCanActivity.class));
			break;
		case R.id.waim:// 外卖
			startActivity(new Intent(this, WaiMaiAc.class));
			break;
		case R.id.shey:// 社区
			startActivity(new Intent(this, Community_Ac.class));
			break;
		default:
			break;
		}
	}
}
