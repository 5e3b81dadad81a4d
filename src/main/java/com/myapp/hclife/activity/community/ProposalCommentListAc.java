/*
 * Shows one ticket with its paged list of replies, and lets the user post a reply. init binds the
 * XListView to a CommunityCommentAd backed by list_data, then calls getData, which posts a signed
 * request for the current page. callBack_data fills the ticket header views and adds reply rows to
 * list_data, clearing the list first when isrefresh is set. onRefresh and onLoadMore set page and
 * isrefresh before each getData call. commit posts the text in ed_body, and on success
 * callBack_commit reloads page one the same way.
 */
package com.myapp.hclife.activity.community;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.myapp.hclife.adapter.CommunityCommentAd;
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

@InjectLayer(parent = R.id.common, value = R.layout.ac_proposal_comm_list)
public class ProposalCommentListAc extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	@InjectView
	LinearLayout top_ly;
	@InjectView
	LinearLayout callback_ly;
	@InjectView
	TextView name,date,title,comment_num,send_txt,doing_txt,ok_txt;
	@InjectView
	EditText ed_body;
	
	CommunityCommentAd adapter_comment;
	/**
	 * The adapter reads this list directly, so each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> http_data;
	@InjectView
	XListView list_view;
	 /**
	  * When true, callBack_data replaces list_data with the response rows; when false, it appends
	  * them as the next page.
	  */
	 public boolean isrefresh=true;
	 /**
	  * Page number sent with each request; it starts at 1, onLoadMore raises it, and both
	  * onRefresh and a posted reply reset it to 1.
	  */
	 private int page = 1;
	 String psize_str="10";
	 boolean flag=true;
	 int p_str=1;
	 /**
	  * Paging counters are kept as the strings from the last response; onLoadMore parses totalpage
	  * with Integer.parseInt, so it must hold digits.
	  */
	 String totalpage="1";
	 String totalnum="1";
	 String currentpage="1";
	 
	 
	/**
	 * The nested fields are filled by injection, and the annotation routes their clicks to
	 * click(View).
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views{
		static LinearLayout left;
		
		static TextView top_txt;
		
		static TextView name_txt;
		
		static TextView callback;
		
		static ImageView top_img;
	}
	@InjectView
	TextView left_txt, left_btn ;
	
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");

		Views.top_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("互动回复");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		// The adapter is built on list_data and set before getData runs, because callBack_data
		// calls notifyDataSetChanged on it.
		adapter_comment=new CommunityCommentAd(ProposalCommentListAc.this, list_data);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(adapter_comment);
		// Enabling pull-load and registering this activity as listener is what makes onRefresh and
		// onLoadMore fire.
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
		showDialog(this, "数据加载中...");
		getData();
	
	}
	
	private void getData(){
		// The sign is Utils.stringTomd5 applied to the app and class names joined with
		// Contants.MIYAO; commit builds its own sign the same way for ReplyTicket.
		String sign = Utils.stringTomd5("StoreCommunityGetTicketReplyListingTwo"+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetTicketReplyListingTwo");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// The ticket id comes from the "id" extra of the starting intent; commit sends the same
		// value.
		parmas.put("to_id", getIntent().getStringExtra("id"));
		parmas.put("page", page+"");

		FastHttp.ajax(Contants.rul, parmas, callBack_data);

		
	}

	AjaxCallBack callBack_data = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity result) {
			// Both list indicators are stopped before the result is read, whatever the outcome.
			ProposalCommentListAc.this.onLoad();
			// Clearing happens before the status is checked, so on a refresh the old rows are
			// removed even when this response fails or cannot be parsed.
			if (isrefresh) {
				list_data.clear();
				adapter_comment.notifyDataSetChanged();
			}
			switch (result.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(result
							.getContentAsString());
					
					// A server status of "0" marks success; any other value shows the server's msg
					// in a toast.
					if (http_data.get("status").equals("0")) {
						HashMap<String, Object> map=(HashMap<String, Object>)http_data.get("data");
						name.setText(map.get("store_name").toString());
						date.setText(map.get("ticket_ctime").toString());
						title.setText(map.get("ticket_body").toString());
						// Values are compared as the strings "true" and "false"; any other value
						// leaves the visibility unchanged.
						if (map.get("is_allow_reply").toString().equals("true")) {
							callback_ly.setVisibility(View.VISIBLE);
						}
						else if (map.get("is_allow_reply").toString().equals("false")) {
							callback_ly.setVisibility(View.GONE);
						}
						// This check runs after is_allow_reply, so a ticket_status of "1" hides
						// callback_ly even when replies were allowed.
						if (map.get("is_show_status").toString().equals("true")) {
							top_ly.setVisibility(View.VISIBLE);
							if (map.get("ticket_status").toString().equals("0")) {
								send_txt.setTextColor(getResources().getColor(R.color.darkorange));
							}
							else if (map.get("ticket_status").toString().equals("1")) {
								ok_txt.setTextColor(getResources().getColor(R.color.darkorange));
								callback_ly.setVisibility(View.GONE);
							}
							else if (map.get("ticket_status").toString().equals("2")) {
								doing_txt.setTextColor(getResources().getColor(R.color.darkorange));
							}
						}
						else if (map.get("is_show_status").toString().equals("false")) {
							top_ly.setVisibility(View.GONE);
						}
						
						
						HashMap<String, Object> map1=(HashMap<String, Object>)map.get("ticket_reply");

						totalpage = (String) map1.get("totalpage");
						totalnum = (String) map1.get("totalnum");
						currentpage = (String) map1.get("currentpage");

						comment_num.setText("全部回复("+totalnum+")");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map1
								.get("info");
						// Each row copies only these nine keys from the server item, so the
						// adapter sees nothing else.
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map_list = new HashMap<String, Object>();
							map_list.put("id", list.get(i).get("id"));
							map_list.put("body", list.get(i).get("body"));
							map_list.put("avatar", list.get(i).get("avatar"));
							map_list.put("to_id", list.get(i).get("to_id"));
							map_list.put("userid", list.get(i).get("userid"));
							map_list.put("ctime", list.get(i).get("ctime"));
							map_list.put("user_group_id", list.get(i).get("user_group_id"));
							map_list.put("nickname", list.get(i).get("nickname"));
							map_list.put("is_author", list.get(i).get("is_author"));
							list_data.add(map_list);
						}
						adapter_comment.notifyDataSetChanged();

					} else {
						Toast.makeText(ProposalCommentListAc.this, http_data.get("msg")
								.toString(), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// A missing key or a failed cast in the parsing above ends here with a printed
					// stack trace; endDialog also runs after the switch.
					e.printStackTrace();
					ProposalCommentListAc.this.endDialog();

				}

				break;

			}
			// Runs for every status, including non-zero ones, which the switch otherwise ignores.
			ProposalCommentListAc.this.endDialog();

		}

		public boolean stop() {
			return false;
		}
	};
	
	/**
	 * Stops the refresh and load-more indicators and stamps the refresh time in month-day
	 * hour:minute form.
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		// Returns to the first page in replace mode.
		page=1;
		isrefresh=true;
		flag=true;
		showDialog(this, "数据加载中...");
		getData();
	}

	@Override
	public void onLoadMore() {

		
		// Append mode, so the next page is added below the rows already shown.
		isrefresh=false;
		page++;
		// totalpage comes from the last response, so with totalpage "3" and page now 4, no request
		// is sent: page goes back to 3 and the load-more indicator is stopped.
		if (Integer.parseInt(totalpage)>=page) {
			showDialog(this, "数据加载中...");
			getData();
		} else {
			page--;
			onLoad();
		}
	}
	
	private void click(View v){
		switch (v.getId()) {
		case R.id.callback:
			// Empty or whitespace-only text sends nothing.
			if (ed_body.getText().toString().trim().length()>0) {
				commit();
			}
			
			break;
		case R.id.left:
			finish();
			break;

		}
	}
	
	private void commit() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityReplyTicket"
				+ Contants.MIYAO);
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
		public void callBack(ResponseEntity result) {
			switch (result.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(result
							.getContentAsString());
					// On success the input is cleared and page one is reloaded in replace mode;
					// the dialog opened by commit stays up until callBack_data ends it.
					if (http_data.get("status").equals("0")) {
						ed_body.setText("");
						page=1;
						isrefresh=true;
						getData();
					} else {
						endDialog();
						Toast.makeText(ProposalCommentListAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					endDialog();

				}
				break;
			// A non-zero status closes the dialog without any message.
			default:
				endDialog();
				break;

			}

		}

		public boolean stop() {
			return false;
		}
	};

	
	
	
	
	
}
