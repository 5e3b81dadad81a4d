/*
 * Shows an announcement's header (store name, date, title, comment count) and a paged list of its
 * comments in an XListView backed by CommunityCommentAd. getData posts a signed request for the
 * current page with the announcement id from the "id" intent extra. callBack_data fills the header
 * TextViews and appends comment maps to list_data, the same list the adapter holds. onRefresh
 * resets to page 1 and sets isrefresh so the next reply replaces the rows; onLoadMore clears it
 * and advances page only while it does not exceed the last known totalpage.
 */
package com.myapp.hclife.activity.community;

import android.view.View;
import android.widget.AdapterView;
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
import com.myapp.hclife.adapter.CommunityCommentAd;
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
 * 公告评论列表
 */
@InjectLayer(parent = R.id.common, value = R.layout.community_com)
public class CommunityCommentAc extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Runs after view injection; the adapter must be attached before getData because the callback
	 * notifies it.
	 */
	@InjectInit
	void init() {
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("公告评论");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		// The adapter shares list_data with the callback, so adding maps and notifying updates the
		// screen.
		adapter_comment = new CommunityCommentAd(this, list_data);
		list_view.setOnItemClickListener(this);
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		list_view.setAdapter(adapter_comment);
		getData();
	}

	/**
	 * Header fields filled from each successful reply.
	 */
	@InjectView
	TextView left_txt, name, date, title, comment_num;
	@InjectView
	TextView left_btn;
	@InjectView
	XListView list_view;
	CommunityCommentAd adapter_comment;
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	/**
	 * 判断是否刷新
	 */
	public boolean isrefresh = true;
	/**
	 * The 1-based page number sent as the page parameter.
	 */
	private int page = 1;

	String psize_str = "10";
	boolean flag = true;
	/**
	 * Kept as the strings from the reply; totalpage starts at "1" so load-more before any reply
	 * stays on page 1.
	 */
	String totalpage = "1", totalnum = "1", currentpage = "1";

	/**
	 * 从网络拉取数据
	 */
	private void getData() {
		showDialog(this, "数据加载中...");
		// The sign is the digest of the app and class values joined with Contants.MIYAO, so it
		// must match the app and class sent below.
		String sign = Utils.stringTomd5("StoreCommunityGetCommentListing"+Contants.MIYAO);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetCommentListing");
		parmas.put("sign", sign);
		// The announcement id comes from the "id" extra and is sent as to_id.
		parmas.put("to_id", getIntent().getStringExtra("id"));
		parmas.put("page", page + "");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	@InjectAll({ @InjectBinder(listeners = { OnClick.class }, method = "click") })
	static class Views {

		static TextView name_txt;
		static LinearLayout left;
	}

	/**
	 * Only the back area is handled; it closes the screen.
	 */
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

					// The JSON status must be the string "0"; otherwise the server's msg is shown.
					if (json.getString("status").equals("0")) {
						JSONObject json_all = new JSONObject(json.getString(
								"data"));
						// The header is rewritten from every successful reply, load-more pages
						// included.
						name.setText(json_all.getString("store_name"));
						date.setText(json_all.getString("article_ctime"));
						title.setText(json_all.getString("article_title"));
						JSONObject json_comments = new JSONObject(
								json_all.getString("comments"));
						totalpage = json_comments.getString("totalpage");
						totalnum = json_comments.getString("totalnum");
						currentpage = json_comments.getString("currentpage");
						// The count is the server's total, not the rows loaded so far; for example
						// totalnum "25" shows 全部评论(25) even with only the first page of rows
						// loaded.
						comment_num.setText("全部评论(" +totalnum+")");
						JSONArray array = json_comments.getJSONArray("info");

						for (int i = 0; i < array.length(); i++) {
							JSONObject json_ = (JSONObject) array.get(i);
							// Each row map holds the four string keys nickname, ctime, body and
							// avatar.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("nickname", json_.getString("nickname"));
							map.put("ctime", json_.getString("ctime"));
							map.put("body", json_.getString("body"));
							map.put("avatar", json_.getString("avatar"));
							list_data.add(map);
						}
						adapter_comment.notifyDataSetChanged();
					} else {
						Toast.makeText(CommunityCommentAc.this,
								json.get("msg").toString(), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// A parse failure is only logged; rows added before it stay in list_data.
					e.printStackTrace();
				}

				break;
			// A non-zero transport status only dismisses the dialog again.
			default:
				endDialog();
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
		page = 1;
		isrefresh = true;
		flag = true;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		page += 1;
		// For example, with totalpage "2" and page 2, page becomes 3, the check fails, page
		// returns to 2 and onLoad just stops the footer.
		if (Integer.parseInt(totalpage) >= page) {
			getData();
		} else {
			page -= 1;
			onLoad();
		}
	}

	/**
	 * Stops both pull indicators and stamps the refresh time as month-day hour:minute.
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}
}
