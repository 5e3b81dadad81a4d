/*
 * Shows a paged list of user comments for the store whose id arrives in the launching intent's
 * "id" extra, in an XListView backed by Comment_Adapter. init wires the list and calls getData,
 * which posts a signed request for page p_str, and callBack_data turns the reply into row maps in
 * list_data before notifying the adapter. onRefresh resets to page 1 and sets isrefresh so the
 * next reply replaces the rows; onLoadMore clears isrefresh and advances p_str only while it stays
 * within totalpage, so replies are appended. The page counter, totalpage and isrefresh are fields
 * shared with the callback, so their values when a reply arrives decide whether rows replace or
 * extend the list.
 */
package com.myapp.hclife.activity.comment;

import android.view.View;
import android.widget.AdapterView;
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
import com.myapp.hclife.adapter.Comment_Adapter;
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
 * 评论列表
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_commentlist)
public class CommentLilstAc extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Runs after view injection; the adapter must exist before getData because the callback calls
	 * notifyDataSetChanged on it.
	 */
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("用户评论");

		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		// The adapter gets the same list_data instance the callback fills, so adding maps and
		// notifying is enough to show them.
		adapter_comment = new Comment_Adapter(this, list_data);
		list_view.setPullLoadEnable(true);
		list_view.setAdapter(adapter_comment);
		list_view.setOnItemClickListener(this);
		list_view.setXListViewListener(this);
		getData();
	}

	private Comment_Adapter adapter_comment;
	/**
	 * Page size sent as psize; p_str is the 1-based page number sent as p.
	 */
	String psize_str = "20";
	int p_str = 1;
	/**
	 * Kept as the strings from the reply; totalpage starts at "1" so a load-more before any reply
	 * stops at page 1.
	 */
	String totalpage = "1", totalnum = "1", currentpage = "1";
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	/**
	 * 判断是否刷新
	 */
	public boolean isrefresh = true;
	boolean flag = true;

	/**
	 * 从网络拉取数据
	 */
	private void getData() {
		showDialog(this, "数据加载中...");
		// The sign is the digest of the app and class values joined with Contants.MIYAO, so it
		// must change whenever those two parameters change.
		String sign = Utils.stringTomd5("StoreCate_DC_Comments"+Contants.MIYAO);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_Comments");
		parmas.put("sign", sign);
		parmas.put("store_id", getIntent().getStringExtra("id"));
		parmas.put("psize", psize_str);
		parmas.put("p", p_str + "");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * The injection library fills these fields and routes their clicks to click.
	 */
	@InjectAll({ @InjectBinder(listeners = { OnClick.class }, method = "click") })
	static class Views {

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

		default:
			break;
		}
	}

	/**
	 * 处理网络返回的评论数据
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			// The pull indicators are stopped first so they end for every outcome; on refresh the
			// rows are cleared before the status is checked, so a failed refresh leaves the list
			// empty.
			onLoad();
			if (isrefresh) {
				list_data.clear();
				adapter_comment.notifyDataSetChanged();
			}
			endDialog();
			switch (entity.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(entity.getContentAsString());

					// A transport status of 0 is not enough: the JSON status must also be the
					// string "0", otherwise the server's msg is shown.
					if (json.getString("status").equals("0")) {
						JSONObject json_all = new JSONObject(json.getString(
								"data"));
						// totalpage is what onLoadMore compares against before asking for another
						// page.
						totalpage = json_all.getString("totalpage");
						totalnum = json_all.getString("totalnum");
						currentpage = json_all.getString("currentpage");
						JSONArray array = json_all.getJSONArray("info");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json_ = (JSONObject) array.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("userid", json_.getString("userid"));
							map.put("nickname", json_.getString("nickname"));
							map.put("body", json_.getString("body"));
							map.put("rank", json_.getString("rank"));
							map.put("ctime", json_.getString("ctime"));
							ArrayList<HashMap<String, Object>> list_img = new ArrayList<HashMap<String, Object>>();
							// Only a value longer than one character is parsed as an array: an
							// empty string is skipped, while "[]" is parsed and yields no entries.
							if (json_.getString("images").length() > 1) {
								JSONArray array_img = json_
										.getJSONArray("images");
								for (int j = 0; j < array_img.length(); j++) {
									HashMap<String, Object> map_img = new HashMap<String, Object>();
									map_img.put("img",
											array_img.get(j).toString());
									list_img.add(map_img);
								}
							}
							// Every row gets an img list, possibly empty, each entry a map with a
							// single img string.
							map.put("img", list_img);
							list_data.add(map);
						}
						adapter_comment.notifyDataSetChanged();
					} else {
						Toast.makeText(CommentLilstAc.this,
								json.get("msg").toString(), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// A parse failure is only logged; rows added before it stay in list_data.
					e.printStackTrace();
				}

				break;
			default:
				endDialog();
				// A failed load-more steps p_str back so the next attempt asks for the same page
				// again.
				if (!isrefresh) {
					p_str -= 1;
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 with isrefresh set makes the callback replace the rows instead of
		// appending.
		p_str = 1;
		isrefresh = true;
		flag = true;
		getData();
	}

	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		// Formats the last refresh time as month-day hour:minute, for example 03-07 14:05.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		p_str += 1;
		// For example, with totalpage "3" and p_str 3, p_str becomes 4, the check fails, p_str
		// returns to 3 and onLoad just stops the footer.
		if (Integer.parseInt(totalpage) >= p_str) {
			getData();
		} else {
			p_str -= 1;
			onLoad();
		}
	}

	@InjectView
	private XListView list_view;
}
