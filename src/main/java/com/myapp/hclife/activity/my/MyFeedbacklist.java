/*
 * Shows the user's tickets as a paged list with pull-to-refresh and load-more, and opens a detail
 * screen by ticket type. onRefresh and onLoadMore set page and isrefresh, then getData requests
 * that page, and callBack_data replaces the list when isrefresh is true or appends to it
 * otherwise. Each successful response updates totalpage, and onLoadMore uses it to stop past the
 * last page.
 */
package com.myapp.hclife.activity.my;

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
import com.myapp.hclife.activity.community.ProposalDetailsAc;
import com.myapp.hclife.adapter.Feedback_Adapter;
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

@InjectLayer(parent = R.id.common, value = R.layout.activity_myfeedback)
public class MyFeedbacklist extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	@InjectView
	XListView list_view;
	@InjectView
	TextView left_btn,left_txt;
	private HashMap<String, Object> http_data;
	/**
	 * The adapter shares this list; rows hold id, type, body, store_id, status, userid, ctime and
	 * status_name.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	private Feedback_Adapter adapter_feedback;
	/**
	 * True makes the next response replace the list, and false makes it append.
	 */
	public boolean isrefresh = true;
	private int page = 1;
	String psize_str = "10";
	boolean flag = true;
	/**
	 * Kept as the server's string and parsed in onLoadMore; it starts at "1", so load-more before
	 * the first response sends no request.
	 */
	String totalpage = "1";
	String totalnum = "1";
	String currentpage = "1";
	int p_str=1;

	@InjectInit
	void init(){
		MyApplication.logger.s("子类的初始化");
		Views.top_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("我的业务");
		
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		
		adapter_feedback = new Feedback_Adapter(this, list_data);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(adapter_feedback);
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		// The dialog opened here is closed by endDialog at the end of callBack_data.
		showDialog(MyFeedbacklist.this, "数据加载中...");
		getData();
	}
	

	AjaxCallBack callBack_data = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity response) {
			// Both the refresh header and the load-more footer are stopped whatever the outcome.
			onLoad();
			if(isrefresh){
				list_data.clear();
				adapter_feedback.notifyDataSetChanged();
			}
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response
							.getContentAsString());
					if (http_data.get("status").equals("0")) {
					
						HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("data");
						// Paging values and rows sit under data.tickets: totalpage, totalnum and
						// currentpage as strings, and the rows in the "info" array.
						HashMap<String, Object> tikect = (HashMap<String, Object>)data.get("tickets");
						totalpage=(String) tikect.get("totalpage");
						totalnum=(String) tikect.get("totalnum");
						currentpage=(String) tikect.get("currentpage");
						ArrayList<HashMap<String, Object>> infoarrs = (ArrayList<HashMap<String, Object>>)tikect.get("info");
						for (int i = 0; i < infoarrs.size(); i++) {
							HashMap<String, Object> hs_data = new HashMap<String, Object>();
							hs_data.put("id", infoarrs.get(i).get("id"));
							hs_data.put("type", infoarrs.get(i).get("type"));
							hs_data.put("body", infoarrs.get(i).get("body"));
							hs_data.put("store_id", infoarrs.get(i).get("store_id"));
							hs_data.put("status", infoarrs.get(i).get("status"));
							hs_data.put("userid", infoarrs.get(i).get("userid"));
							hs_data.put("ctime", infoarrs.get(i).get("ctime"));
							hs_data.put("status_name", infoarrs.get(i).get("status_name"));
							list_data.add(hs_data);
						}
						adapter_feedback.notifyDataSetChanged();
					}else{
						// An empty msg produces no toast.
						if((http_data.get("msg").toString().length()>0)){
							Toast.makeText(MyFeedbacklist.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;
			default:
				break;
			}
			// Runs for every status; after an exception endDialog has already run once in the
			// catch.
			endDialog();
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	

	private void getData() {
		String sign = Utils.stringTomd5("StoreCommunityGetTicketListing"+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetTicketListing");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// One-based page number sent as a string.
		parmas.put("page", page+"");
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	/**
	 * 更新时间
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position is reduced by 1 because XListView counts its header as row 0. Tapping the header
		// itself would give index -1.
		if(list_data.get(position-1).get("type").equals("1")){
			startActivity(new Intent(this, FeedbackDetailsAc.class)
			.putExtra("id", list_data.get(position-1).get("id").toString()));
		}else if(list_data.get(position-1).get("type").equals("2")){
			startActivity(new Intent(this, ProposalDetailsAc.class)
			.putExtra("id", list_data.get(position-1).get("id").toString()));
		}

	}
	@Override
	public void onRefresh() {
		// Back to page 1 with isrefresh set, so the response replaces the whole list.
		page=1;
		isrefresh=true;
		flag = true;
		showDialog(this, "数据加载中...");
		getData();
	}
	@Override
	public void onLoadMore() {
		isrefresh=false;
		// Past the last page no request is sent: the page number is put back and the footer is
		// stopped, so page never goes above totalpage.
		page=page+1;
		// For example, with totalpage "3" and page 3, page becomes 4, and since 3 >= 4 is false it
		// drops back to 3.
		if(Integer.parseInt(totalpage)>=page){
			showDialog(this, "数据加载中...");
			getData();
		} else {
			page--;
			onLoad();
		}
	}

	@InjectAll(@InjectBinder(method="click",listeners=OnClick.class))
	static class Views {
		static LinearLayout left;
		static TextView top_txt,name_txt ;
		static ImageView top_img;
	}
	
	
	private void click(View v){
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		}
	}
}
