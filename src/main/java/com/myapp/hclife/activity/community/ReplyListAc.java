/*
 * Shows the paged list of replies to one ticket, which is picked by the "id" intent extra, and
 * lets the user post a new reply. init makes this activity the XListView's pull listener and fires
 * the first getData. Both getData and commit post signed requests to Contants.rul, and their
 * callbacks fill list_data, which the adapter reads. page, isrefresh and totalpage are shared
 * between the pull handlers and callBack_data. A refresh or a successful post resets page to 1 and
 * isrefresh to true, so the next response replaces the list, while load-more sets isrefresh to
 * false so rows are appended.
 */
package com.myapp.hclife.activity.community;

import android.view.View;
import android.widget.AdapterView;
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
import com.myapp.hclife.adapter.ReplyListAdapter;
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

@InjectLayer(parent = R.id.common, value = R.layout.ac_replylist)
public class ReplyListAc extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Routes clicks on each listed view to click(View); the static fields are filled by the
	 * injector.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView callback;
		static TextView name_txt;
	}

	/**
	 * listview
	 */
	@InjectView
	XListView list_view;
	@InjectView
	LinearLayout callback_ly;
	@InjectView
	TextView comment_num;
	@InjectView
	EditText ed_body;
	/* 回复列表适配器 adapter */
	ReplyListAdapter adapter_comment;
	/* 回复集合 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	/* http数据对象 */
	private HashMap<String, Object> http_data;
	/**
	 * 上下拉标识 true表示下拉刷新 false表示上拉加载更多
	 */
	public boolean isrefresh = true;
	/**
	 * Server page index sent with each list request; it starts at 1 and moves only through
	 * onRefresh, onLoadMore and a successful post.
	 */
	private int page = 1;
	String psize_str = "10";
	boolean flag = true;
	/**
	 * Page count from the last successful response, kept as a string and parsed in onLoadMore; the
	 * initial "1" blocks load-more until data arrives.
	 */
	String totalpage = "1";
	String totalnum = "1";
	String currentpage = "1";
	int p_str = 1;
	@InjectView
	TextView left_btn, left_txt;

	@InjectInit
	void init() {
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("物业回复");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(com.myapp.lanfu.R.drawable.back);
		adapter_comment = new ReplyListAdapter(this, list_data);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(adapter_comment);
		// 上拉加载更多
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		// The reply input row is hidden when the "status" extra is "1", so that ticket's replies
		// can only be read.
		if(getIntent().getStringExtra("status").equals("1")){
			callback_ly.setVisibility(View.GONE);
		}
		showDialog(this, "数据加载中...");
		getData();
	}

	private void getData() {
		// The sign is the MD5 of the app and class names joined with Contants.MIYAO, so it depends
		// only on the action and not on to_id or page.
		String str = "StoreCommunityGetTicketReplyListingOne"
				+ Contants.MIYAO;
		String sign = Utils.stringTomd5(str);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetTicketReplyListingOne");
		parmas.put("sign", sign);
		parmas.put("to_id", getIntent().getStringExtra("id"));
		parmas.put("page", page+"");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	private void click(View view) {
		switch (view.getId()) {
		case R.id.callback:
			// Posting is skipped without any message when the trimmed body is empty.
			if(ed_body.getText().toString().trim().length()>0){
				commit();
			}
			break;
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	private void commit() {
		showDialog(this, "数据加载中...");
		String str = "StoreCommunityReplyTicket" + Contants.MIYAO;
		String sign = Utils.stringTomd5(str);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "ReplyTicket");
		parmas.put("sign", sign);
		parmas.put("to_id", getIntent().getStringExtra("id")); 
		parmas.put("body", ed_body.getText().toString().trim());
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_commit);
	}

	AjaxCallBack callBack_commit = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			switch (entity.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(entity
							.getContentAsString());
					// On success the input is cleared and page 1 is reloaded in replace mode; the
					// dialog stays open here because callBack_data closes it after the reload.
					if (http_data.get("status").equals("0")) {
						//添加回复成功
						ed_body.setText("");
						page = 1;
						isrefresh = true;
						getData();
					} else {
						endDialog();
						Toast.makeText(ReplyListAc.this,
								http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				endDialog();
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Handles every list response: first load, refresh, reload after a post, or the next page.
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity entity) {
			// Stops both pull spinners first so they end even when the request fails.
			onLoad();
			// In refresh mode the old rows are dropped before the response is parsed, so a failed
			// refresh leaves the list empty.
			if (isrefresh) {
				list_data.clear();
				adapter_comment.notifyDataSetChanged();
			}
			switch (entity.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(entity
							.getContentAsString());
					if (http_data.get("status").equals("0")) {
						HashMap<String, Object> hashMap = (HashMap<String, Object>) http_data
								.get("data");
						HashMap<String, Object> hashMap_comment = (HashMap<String, Object>) hashMap
								.get("ticket_reply");
						// Paging counters arrive as strings; totalpage later bounds onLoadMore and
						// totalnum fills the count label.
						totalpage = (String) hashMap_comment.get("totalpage");
						totalnum = (String) hashMap_comment.get("totalnum");
						currentpage = (String) hashMap_comment
								.get("currentpage");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) hashMap_comment
								.get("info");
						comment_num.setText("物业回复("+totalnum+")");
						for (int i = 0; i < list.size(); i++) {
							// 回复
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", list.get(i).get("id"));
							map.put("body", list.get(i).get("body"));
							map.put("to_id", list.get(i).get("to_id"));
							map.put("user_group_id", list.get(i).get("user_group_id"));
							map.put("userid", list.get(i).get("userid"));
							map.put("ctime", list.get(i).get("ctime"));
							map.put("nickname", list.get(i).get("nickname"));
							map.put("avatar", list.get(i).get("avatar"));
							list_data.add(map);
						}
						adapter_comment.notifyDataSetChanged();
					} else {
						Toast.makeText(ReplyListAc.this,
								http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			// Closes the dialog on every path, including a non-zero response status.
			endDialog();
		}
	};

	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		// The header time label uses two-digit month-day and 24-hour hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		Date d = new Date();
		list_view.setRefreshTime(df.format(d));
	}

	@Override
	public void onRefresh() {
		page = 1;
		isrefresh = true;
		flag = true;
		showDialog(this, "数据加载中...");
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advances the page first and rolls back if it goes past the end: with totalpage "3" and
		// page 3, page becomes 4, the check 3 >= 4 fails, page returns to 3, and only the spinners
		// are stopped.
		isrefresh = false;
		page += 1;
		if (Integer.parseInt(totalpage) >= page) {
			showDialog(this, "数据加载中...");
			getData();
		} else {
			page -= 1;
			onLoad();
		}
	}

}
