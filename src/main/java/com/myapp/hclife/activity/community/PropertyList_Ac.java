/*
 * Lists the notices for the store named by the str_store_id extra, one page at a time, in a
 * pull-to-refresh XListView. getData requests the current page, and callBack_data adds the parsed
 * items to list_data, which the adapter displays. isrefresh decides whether the list is cleared
 * first. onRefresh goes back to page 1, onLoadMore moves to the next page only while it does not
 * pass totalpage, and tapping a row opens PropertyDetails_Ac with that item's content_id.
 */
package com.myapp.hclife.activity.community;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.myapp.hclife.adapter.PropertyList_Adapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告
 * 
 */
@InjectLayer(parent = R.id.common, value = R.layout.ac_propertylist)
public class PropertyList_Ac extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * The injection library fills these static views and routes their clicks to click(View), where
	 * only left is handled.
	 */
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static TextView name_txt;
		static ImageView top_img;

		static LinearLayout left;
	}

	@InjectView
	TextView left_txt, left_btn;
	@InjectView
	XListView list_view;

	private PropertyList_Adapter adapter_propertylist;

	/**
	 * The same list instance is handed to the adapter in init; the callback changes it in place
	 * and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	public boolean isrefresh = true; // 是否为刷新，为false则表示添加数据
	private int page = 1;// 页数
	String psize_str = "10";
	boolean flag = true;
	/**
	 * These paging values from the server are kept as strings; only totalpage is read, by
	 * onLoadMore.
	 */
	String totalpage = "1";
	String totalnum = "1";
	String currentpage = "1";

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("公告");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		// 设置适配器
		adapter_propertylist = new PropertyList_Adapter(this, list_data);

		list_view.setOnItemClickListener(this);
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		list_view.setAdapter(adapter_propertylist);

		getData();
	}

	/**
	 * The dialog opens on every call, including pull-to-refresh and load-more, and the page number
	 * is sent as a string.
	 */
	private void getData() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityGetEstateListing" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetEstateListing");
		parmas.put("sign", sign);
		parmas.put("store_id", getIntent().getStringExtra("str_store_id"));
		parmas.put("page", page + "");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	/**
	 * onLoad runs first so that both the refresh and load-more indicators stop. When isrefresh is
	 * true, list_data is cleared before the status is checked, so a failed refresh also empties
	 * the list.
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			onLoad();
			if (isrefresh) {
				list_data.clear();
			}
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0")) {
						// 正确
						JSONObject json_ = new JSONObject(json.getString("data"));
						totalpage = json_.getString("totalpage");
						totalnum = json_.getString("totalnum");
						currentpage = json_.getString("currentpage");
						JSONArray array = json_.getJSONArray("info");

						// Each item becomes a map of seven string fields; onItemClick later reads
						// content_id from it.
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject json_obj = (JSONObject) array.get(i);
							map.put("nums_comment", json_obj.getString("nums_comment"));
							map.put("nums_support", json_obj.getString("nums_support"));
							map.put("memo", json_obj.getString("memo"));
							map.put("content_id", json_obj.getString("content_id"));
							map.put("title", json_obj.getString("title"));
							map.put("image", json_obj.getString("image"));
							map.put("ctime", json_obj.getString("ctime"));
							list_data.add(map);
						}
						adapter_propertylist.notifyDataSetChanged();
					} else {
						Toast.makeText(PropertyList_Ac.this, json.getString("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			endDialog();
		}
	};

	/**
	 * 界面的反馈操作由这里处理
	 * 
	 * @param view
	 */
	private void click(View view) {
		switch (view.getId()) {

		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, PropertyDetails_Ac.class).putExtra("content_id",
				list_data.get(position - 1).get("content_id").toString()));
	}

	@Override
	public void onRefresh() {
		page = 1;
		isrefresh = true;
		flag = true;
		getData();

	}

	@Override
	public void onLoadMore() {
		isrefresh = false;

		page++;
		if (Integer.parseInt(totalpage) >= page) {
			getData();
		}
	}

	/**
	 * Stops both pull indicators and shows the current time in MM-dd HH:mm format as the last
	 * refresh time.
	 */
	private void onLoad() {

		list_view.stopRefresh();
		list_view.stopLoadMore();

		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");// 设置日期格式
		list_view.setRefreshTime(df.format(new Date()));
	}

}
