/*
 * Shows a paged list of community stores for one region and lets the user switch regions, refresh,
 * load further pages and open a store's details. On each resume the region list is taken from
 * MyApplication.list_Region when present; otherwise getRegion fetches it, and its callback fills
 * list_Region and region_names and picks area_id before calling getData. getData sends area_id and
 * page, and callBack_data turns the reply into rows in list_data, clearing them first when
 * isrefresh is set. onResume, the region dialog and pull-to-refresh restart at page 1 with
 * isrefresh true, while onLoadMore appends the next page up to totalpage.
 */
package com.myapp.hclife.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.myapp.hclife.activity.my.MyFeedbacklist;
import com.myapp.hclife.adapter.Community_Adapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 社区
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_community)
public class Community_Ac extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	@InjectView
	TextView left_txt, left_btn;
	@InjectView
	XListView list_view;
	private Community_Adapter adapter_community;

	/**
	 * Last parsed server reply, shared by both callbacks and overwritten by each new response.
	 */
	private HashMap<String, Object> http_data;

	/**
	 * Rows handed to Community_Adapter; callBack_data clears or appends to this list and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();

	/**
	 * Sets up the shared header views held in Views, gives list_data to the adapter and registers
	 * this activity for item clicks and for the XListView refresh and load-more calls.
	 */
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.top_img.setVisibility(View.VISIBLE);
		Views.top_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("我的业务");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("社区");

		Views.top_img.setBackgroundResource(R.drawable.jiantou_dodwn);

		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		adapter_community = new Community_Adapter(this, list_data, this);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(adapter_community);
		list_view.setPullLoadEnable(true);
		list_view.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the list from page 1, replacing the rows.
		isrefresh = true;
		page = 1;
		// 已经取到了区域信息
		if (MyApplication.list_Region != null && MyApplication.list_Region.size() > 0) {
			// The cached list is assigned by reference, and region_names is rebuilt from it so
			// that each name sits at the same index as its region map.
			list_Region = MyApplication.list_Region;
			region_names = new String[list_Region.size()];
			for (int i = 0; i < list_Region.size(); i++) {
				region_names[i] = (String) list_Region.get(i).get("region_name");

			}
			// 没有手动选择区域
			if (area_str.length() <= 0) {
				// 取到了区域id
				if (MyApplication.getInstance().district.length() > 0) {
					// district comes from MyApplication; when it is empty, the first region in the
					// list becomes the default.
					Views.top_txt.setText(MyApplication.getInstance().district);
					area_id = MyApplication.getInstance().district_id;
				} else {
					Views.top_txt.setText(list_Region.get(0).get("region_name").toString());
					area_id = list_Region.get(0).get("region_id").toString();
				}
			}
			// Every resume reloads the list.
			showDialog(Community_Ac.this, "数据加载中...");
			getData();
		} else {
			getRegion();

		}
	}

	/**
	 * 获取所有的区域信息
	 */
	private void getRegion() {
		showDialog(Community_Ac.this, "数据加载中...");
		// The sign is the app and class values joined with Contants.MIYAO and passed through
		// Utils.stringTomd5; getData builds its sign the same way.
		String sign = Utils.stringTomd5("BaseGetAreaByGps" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Base");
		parmas.put("class", "GetAreaByGps");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		// The reply goes to callBack_Region, which either calls getData, whose callback closes the
		// loading dialog, or closes the dialog itself.
		FastHttp.ajax(Contants.rul, parmas, callBack_Region);
	}

	AjaxCallBack callBack_Region = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					// Any status other than "0" still loads the store list with the current
					// area_id and then shows the server message.
					if (http_data.get("status").equals("0")) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
						region_names = new String[list.size()];
						list_Region.clear();
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("region_id", list.get(i).get("region_id"));
							map.put("is_area_now", list.get(i).get("is_area_now"));
							map.put("region_name", list.get(i).get("region_name"));
							// list_Region is cleared above, so region_names indexes line up with it.
							list_Region.add(map);
							region_names[i] = (String) list.get(i).get("region_name");
							// 没有手动选择区域时才取当前区域
							if (list.get(i).get("is_area_now").equals("true") && area_str.length() <= 0) {
								Views.top_txt.setText(list_Region.get(i).get("region_name").toString());
								area_id = list_Region.get(i).get("region_id").toString();
							}
						}
						// Falls back to the first region when no entry matched and the header text
						// is still empty.
						if (Views.top_txt.getText().length() < 1) {
							Views.top_txt.setText(list_Region.get(0).get("region_name").toString());
							area_id = list_Region.get(0).get("region_id").toString();
						}
						getData();
					} else {
						getData();
						Toast.makeText(Community_Ac.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					endDialog();
					e.printStackTrace();
				}
				break;

			default:
				// A non-zero transport status only closes the dialog, and no store list is
				// requested.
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
	 * 获取社区列表
	 */
	private void getData() {
		String sign = Utils.stringTomd5("StoreCommunityGetListing" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetListing");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		parmas.put("area_val", area_id);
		parmas.put("page", page + "");
		// userid is read from MyApplication's current user object.
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	AjaxCallBack callBack_data = new AjaxCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(ResponseEntity response) {
			// Both indicators are stopped, and on a refresh the rows are cleared before the status
			// is checked, so a failed refresh leaves the list empty.
			onLoad();
			if (isrefresh) {
				list_data.clear();
				adapter_community.notifyDataSetChanged();
			}
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					if (http_data.get("status").equals("0")) {
						HashMap<String, Object> map2 = (HashMap<String, Object>) ((HashMap<String, Object>) http_data.get("data")).get("storelist");
						// totalpage read here is the bound that onLoadMore compares page against.
						totalpage = (String) map2.get("totalpage");
						totalnum = (String) map2.get("totalnum");
						currentpage = (String) map2.get("currentpage");
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map2.get("info");
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("nums_support", list.get(i).get("nums_support"));
							map.put("nums_against", list.get(i).get("nums_against"));
							map.put("store_id", list.get(i).get("store_id"));
							map.put("category", list.get(i).get("category"));
							map.put("store_name", list.get(i).get("store_name"));
							map.put("address", list.get(i).get("address"));
							map.put("category_name", list.get(i).get("category_name"));
							map.put("image_default", list.get(i).get("image_default"));
							map.put("longitude", list.get(i).get("longitude"));
							map.put("latitude", list.get(i).get("latitude"));
							try {
								// Distance is divided by 1000 and formatted with one decimal plus
								// "km"; for example, "1234" gives 1.234 and then "1.2km".
								if (list.get(i).get("distance").toString().length() > 0) {
									float d = Float.parseFloat(list.get(i).get("distance").toString());
									DecimalFormat fnum = new DecimalFormat("#.0");
									String distance = fnum.format(d / 1000);
									map.put("distance", String.valueOf(distance) + "km");
								} else {
									map.put("distance", "");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							map.put("company_name", list.get(i).get("company_name"));
							map.put("is_resident", list.get(i).get("is_resident"));
							list_data.add(map);

						}
						adapter_community.notifyDataSetChanged();

					} else {
						if (http_data.get("msg").toString().length() > 0) {
							Toast.makeText(Community_Ac.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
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

			// Runs for every transport status, so the dialog shown before getData is always
			// closed.
			endDialog();
		}

		@Override
		public boolean stop() {
			return false;
		}

	};
	boolean flag = true;
	/**
	 * Paging values are kept as strings from the server; with the default "1", load-more stays on
	 * page 1 until a reply arrives.
	 */
	String totalpage = "1", totalnum = "1", currentpage = "1";

	@InjectResume
	private void resume(){
		System.out.println("activity生命周期会走这里哦");
	}
	
	/**
	 * 所有的单击事件
	 * 
	 * @param view
	 */
	private void click(View view) {
		// Reached through the click binding declared on Views, for the back area, the region
		// header and the right-hand text.
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.top_txt:
			bd = createAlertDlgBuilder();
			// The index from the dialog is used for both region_names and list_Region, so the two must
			// stay the same length and order.
			bd.setItems(region_names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							area_str = region_names[which];
							Views.top_txt.setText(area_str);
							// The chosen region's id replaces area_id, and area_str now holds a
							// name, which stops onResume and callBack_Region from choosing a
							// region automatically.
							area_id = list_Region.get(which).get("region_id").toString();
							dialog.dismiss();
							isrefresh = true;
							page = 1;
							showDialog(Community_Ac.this, "数据加载中...");
							getData();
						}
					});
			bd.setTitle("区域列表");
			bd.show();
			break;
		case R.id.right_txt:
			// Opens MyFeedbacklist only when LoginUtils reports a login; otherwise only a toast is
			// shown.
			if (LoginUtils.isLogin()) {

				startActivity(new Intent(Community_Ac.this, MyFeedbacklist.class));
			} else {
				Toast.makeText(Community_Ac.this, "请先登录", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * 列表点赞和 点踩
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bad_ly:
			v.getTag();
			break;
		default:
			break;
		}

	}

	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView top_txt, name_txt, right_txt;
		static ImageView top_img;

	}

	AlertDialog.Builder bd;

	public AlertDialog.Builder createAlertDlgBuilder() {
		return new AlertDialog.Builder(this);
	}

	/**
	 * Parallel to list_Region; both are indexed by the position picked in the region dialog.
	 */
	String[] region_names;
	private ArrayList<HashMap<String, Object>> list_Region = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted down by one before indexing list_data, so position 1 opens
		// the first row's store_id.
		startActivity(new Intent(Community_Ac.this, CommunityDetails_Ac.class).putExtra("id", list_data.get(position - 1).get("store_id").toString()));
	}

	/**
	 * One-based page number sent with each getData; isrefresh decides whether the next reply
	 * replaces or extends list_data.
	 */
	private int page = 1;
	public boolean isrefresh = true;
	String psize_str = "10";

	@Override
	public void onRefresh() {
		page = 1;
		isrefresh = true;
		// flag is set here but never read.
		flag = true;
		showDialog(Community_Ac.this, "数据加载中...");
		getData();

	}

	@Override
	public void onLoadMore() {
		// isrefresh false makes callBack_data append the next page to the existing rows.
		isrefresh = false;
		++page;

		// Past the last page no request is made: page is rolled back and onLoad stops the
		// load-more indicator here.
		if (Integer.parseInt(totalpage) >= page) {
			showDialog(Community_Ac.this, "数据加载中...");
			getData();
		} else {
			--page;
			onLoad();
		}

	}

	/**
	 * Called from callBack_data and from a refused load-more; stops both indicators and stamps the
	 * current time as month-day hour:minute.
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	/**
	 * area_id is sent as area_val; area_str is empty until the user picks a region in the dialog.
	 */
	String area_id = "", area_str = "";
}
