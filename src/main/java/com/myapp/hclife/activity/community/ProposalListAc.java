/*
 * Shows a paged list of proposals for the store named by the "str_store_id" intent extra. getData
 * posts a signed request for the current page, and callBack_data appends each ticket's id, body,
 * ctime and status_name to list_data, which ProposalAdapter displays. Pull-to-refresh goes back to
 * page 1 and replaces the rows; load-more moves forward one page only while the server's totalpage
 * allows it. Tapping a row opens ProposalDetailsAc with that ticket's id.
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
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.adapter.ProposalAdapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

//提议列表

@InjectLayer(parent = R.id.common, value = R.layout.ac_proposal)
public class ProposalListAc extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static ImageView top_img;
		static TextView top_txt, name_txt;

	}

	@InjectView
	TextView left_txt, left_btn;
	@InjectView
	XListView list_view;

	/**
	 * Shared with the adapter by reference, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	private ProposalAdapter adapter_feedback;
	public boolean isrefresh = true;
	/**
	 * A 1-based page number; only onRefresh and onLoadMore change it.
	 */
	private int page = 1;
	String psize_str = "10";
	boolean flag = true;
	/**
	 * Paging values are stored as the server returns them; onLoadMore parses totalpage, so it must
	 * hold an integer string.
	 */
	String totalpage = "1", totalnum = "1", currentpage = "1";
	int p_str = 1;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.top_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("业主提议");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		adapter_feedback = new ProposalAdapter(this, list_data);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(adapter_feedback);
		// Lets the list call onLoadMore when the user pulls up at the bottom.
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		showDialog(this, "数据加载中...");
		getData();
	}

	/** 获取提议列表数据 */
	private void getData() {
		String sign = Utils.stringTomd5("StoreCommunityGetTicketListingTwo"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetTicketListingTwo");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("store_id", getIntent().getStringExtra("str_store_id"));
		parmas.put("page", page + "");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	private HashMap<String, Object> http_data;
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			// The refresh and load-more indicators stop first, whatever the outcome.
			onLoad();
			// A refresh clears the rows before the status check, so a failed refresh leaves an
			// empty list; a load-more keeps the rows and appends to them.
			if (isrefresh) {
				list_data.clear();
				adapter_feedback.notifyDataSetChanged();
			}
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (http_data.get("status").equals("0")) {
						HashMap<String, Object> map1 = (HashMap<String, Object>) http_data
								.get("data");
						HashMap<String, Object> map2 = (HashMap<String, Object>) map1
								.get("tickets");
						// These casts require the values to be Strings; any other type throws into
						// the catch and the page is not added.
						totalpage = (String) map2.get("totalpage");
						totalnum = (String) map2.get("totalnum");
						currentpage = (String) map2.get("currentpage");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map2
								.get("info");
						for (int i = 0; i < list.size(); i++) {
							// Only the four fields the list needs are copied from each ticket.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", list.get(i).get("id"));
							map.put("body", list.get(i).get("body"));
							map.put("ctime", list.get(i).get("ctime"));
							map.put("status_name",
									list.get(i).get("status_name"));
							list_data.add(map);
						}
						adapter_feedback.notifyDataSetChanged();
					} else {
						Toast.makeText(ProposalListAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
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

		@Override
		public boolean stop() {
			return false;
		}
	};

	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		// Records the last refresh time, formatted as month-day and hours:minutes.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing, so the row at position 1 opens
		// list_data index 0.
		startActivity(new Intent(ProposalListAc.this, ProposalDetailsAc.class)
				.putExtra("id", list_data.get(position - 1).get("id")
						.toString()));

	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and sets isrefresh so that the callback replaces the list.
		page = 1;
		isrefresh = true;
		flag = true;
		showDialog(this, "数据加载中...");
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		// The page is advanced before the check and rolled back when it passes totalpage. For
		// example, with totalpage "3" and page 3, page becomes 4, which is greater than 3, so it
		// returns to 3 and only the loader stops.
		page++;
		if (Integer.parseInt(totalpage) >= page) {
			showDialog(this, "数据加载中...");
			getData();
		} else {
			page--;
			onLoad();
		}
	}

	private void click(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}
}
