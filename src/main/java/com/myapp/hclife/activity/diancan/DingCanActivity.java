/*
 * Shows a paged list of ordering stores that can be narrowed by region, distance, cuisine or
 * special offers. Start-up runs a chain of requests: region list (unless MyApplication already
 * holds one), then cuisine list, then the first store page, each callback starting the next. Every
 * request goes through FastHttp.ajax to Contants.rul. Each carries an MD5 sign built from its app
 * and class names plus Contants.MIYAO. Filter values (area_str, taste_str, distance_str,
 * is_activity) and paging state (p_str, isrefresh, totalpage) live in fields that getData reads
 * when it builds each request, so every selection handler sets them before calling getData.
 */
package com.myapp.hclife.activity.diancan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.myapp.hclife.adapter.Dingc_Adapter;
import com.myapp.hclife.adapter.Dingc_PopAdapter;
import com.myapp.hclife.adapter.Dingc_PopAdapter_kouw;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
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
 * The layout activity_dingcan is injected under the parent view R.id.common.
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_dingcan)
public class DingCanActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@InjectView
	private XListView list_view;
	@InjectView
	TextView left_btn;
	@InjectView
	TextView left_txt;
	/**
	 * Each static view here is injected by id and has its clicks routed to click(View), which
	 * switches on the view id.
	 */
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static LinearLayout left;
		static TextView top_txt;
		static ImageView top_img;
		static TextView name_txt;
		static TextView right_btn;
		static TextView yuding_txt;
		static TextView youhui_txt;
		static LinearLayout shaixuan_ly;
	}
	@InjectView
	RadioGroup gr;
	@InjectView
	TextView shaixuan_txt;
	@InjectView
	LinearLayout first;
	/**
	 * Store rows are held in list_data and shown through this adapter, so the list must be changed
	 * in place and followed by notifyDataSetChanged.
	 */
	private Dingc_Adapter adapter_dingc;
	/**
	 * Cuisine entries hold only cuisine_id and cuisine_name; the filter grid reads them by
	 * position.
	 */
	private ArrayList<HashMap<String, Object>> list_kouwei = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Region entries hold region_id, pid and region_name, in the same order as region_names.
	 */
	private ArrayList<HashMap<String, Object>> list_Region = new ArrayList<HashMap<String, Object>>();

	/**
	 * Parsed body of the latest response, shared and overwritten by all three callbacks.
	 */
	private HashMap<String, Object> http_data;

	private PopupWindow popWindow;
	private View popview;
	private ListView listview_pop;
	private GridView gridview;

	Dingc_PopAdapter_kouw kouweiAdapter;
	Dingc_PopAdapter fanweiAdapter;

	/**
	 * True makes the next store response replace list_data; false makes it append, as load-more
	 * does.
	 */
	public boolean isrefresh = true; // 是否刷新
	boolean flag = true;
	String taste_str = "";
	/**
	 * Sent as distance_val; it holds the picked row index of capita_name (0 for 全城 up to 4 for
	 * 10千米), not a distance.
	 */
	String distance_str = "0";
	String area_str = "";
	/**
	 * Page size sent as psize.
	 */
	String psize_str = "10";
	String is_activity = "0";
	/**
	 * Page number, starting at 1, sent as p; every filter change and pull-to-refresh sets it back
	 * to 1.
	 */
	int p_str = 1;
	/**
	 * Page count from the latest store response, kept as a string and parsed in onLoadMore.
	 */
	String totalpage = "1";
	String totalnum = "1";
	String currentpage = "1";

	/**
	 * Last picked cuisine and distance positions, handed to the popup adapters each time the popup
	 * is rebuilt.
	 */
	private int kouwei_int = 0;
	private int quyu_int = 0;

	String[] capita_str, capita_name;

	String[] region_names;
	AlertDialog.Builder bd;

	/**
	 * Runs once the views are injected: sets the title bar, wires the list to this activity for
	 * item clicks, refresh and load-more, then starts either at the cuisine request or at the
	 * region request.
	 */
	@InjectInit
	void init() {

		MyApplication.logger.s("子类的初始化");

		Views.top_img.setVisibility(View.VISIBLE);
		Views.top_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("订餐");
		Views.top_img.setBackgroundResource(R.drawable.jiantou_dodwn);

		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");

		adapter_dingc = new Dingc_Adapter(DingCanActivity.this, list_data);
		list_view.setPullLoadEnable(true);
		list_view.setAdapter(adapter_dingc);
		list_view.setOnItemClickListener(this);
		list_view.setXListViewListener(this);

		// Regions cached in MyApplication skip the region request; list_Region then refers to that
		// same shared list.
		if (MyApplication.list_Region != null
				&& MyApplication.list_Region.size() > 0) {

			list_Region = MyApplication.list_Region;
			region_names = new String[list_Region.size()];
			for (int i = 0; i < list_Region.size(); i++) {
				region_names[i] = (String) list_Region.get(i).get("region_name");
			}
			// A district stored in MyApplication takes priority over the first region, both for
			// the title and for area_str.
			if (MyApplication.getInstance().district.length() > 0) {
				Views.top_txt.setText(MyApplication.getInstance().district);
				area_str = MyApplication.getInstance().district_id;
			} else {
				Views.top_txt.setText(list_Region.get(0).get("region_name")
						.toString());
				// Kept as an else branch so that a preset area_str is not overwritten by the first
				// region.
				if (area_str.length() < 1)
					area_str = list_Region.get(0).get("region_id").toString();
			}

			showDialog(this, "数据加载中...");
			getKouWei();

		} else {
			getRegion();
		}

	}

	/**
	 * Cuisine response handler; both a success and a server error status go on to getData, so the
	 * store list loads either way.
	 */
	AjaxCallBack callBack_kouwei = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		public void callBack(ResponseEntity response) {

			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					// Status "0" marks success.
					if (http_data.get("status").equals("0")) {
						ArrayList<HashMap<String, Object>> temp_list = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");
						for (int i = 0; i < temp_list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("cuisine_id",
									temp_list.get(i).get("cuisine_id"));
							map.put("cuisine_name",
									temp_list.get(i).get("cuisine_name"));
							list_kouwei.add(map);
						}
						// Stores the loaded cuisines in MyApplication; list_kouwei is not cleared
						// before new entries are appended.
						MyApplication.list_kouwei = list_kouwei;
						p_str = 1;
						isrefresh = true;
						getData();
					} else {
						getData();
						Toast.makeText(DingCanActivity.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			// A failed request closes the progress dialog and goes no further.
			default:
				endDialog();
				break;
			}
		}
	};

	private void getKouWei() {
		// The sign is the MD5 of the app value and the class value joined ("Store" +
		// "Cate_GetCuisine"), followed by the key.
		String md5_str = "StoreCate_GetCuisine" + Contants.MIYAO;
		String sign = Utils.stringTomd5(md5_str);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_GetCuisine");
		parmas.put("sign", sign);

		FastHttp.ajax(Contants.rul, parmas, callBack_kouwei);
	}

	/**
	 * Requests one page of stores for the current position, filters and page, with the reply
	 * handled by callBack_data.
	 */
	private void getData() {

		String md5_str = "StoreCate_DC_GetStroeList" + Contants.MIYAO;
		String sign = Utils.stringTomd5(md5_str);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_GetStroeList");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		parmas.put("taste", taste_str);
		parmas.put("distance_val", distance_str);
		parmas.put("area_val", area_str);
		parmas.put("psize", psize_str);
		parmas.put("p", p_str + "");
		parmas.put("is_activity", is_activity);

		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	/**
	 * Store page handler: stops the list's refresh and load-more indicators, clears the list first
	 * when isrefresh is set, then copies the wanted fields of each store into list_data.
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		public void callBack(ResponseEntity response) {
			onLoad();
			// The clear happens before the status check, so a failed refresh leaves the list
			// empty.
			if (isrefresh) {
				list_data.clear();
				adapter_dingc.notifyDataSetChanged();
			}
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (http_data.get("status").equals("0")) {

						HashMap<String, Object> map_data = (HashMap<String, Object>) http_data
								.get("data");

						HashMap<String, Object> map = (HashMap<String, Object>) map_data
								.get("storelist");

						// Paging values are kept for onLoadMore's bound check.
						totalpage = (String) map.get("totalpage");
						totalnum = (String) map.get("totalnum");
						currentpage = (String) map.get("currentpage");
						ArrayList<HashMap<String, Object>> temp_list = (ArrayList<HashMap<String, Object>>) map
								.get("info");
						for (int i = 0; i < temp_list.size(); i++) {
							HashMap<String, Object> map2 = new HashMap<String, Object>();
							map2.put("store_id", temp_list.get(i).get("store_id"));
							map2.put("store_name",
									temp_list.get(i).get("store_name"));
							map2.put("address", temp_list.get(i).get("address"));
							map2.put("is_dingcan",
									temp_list.get(i).get("is_dingcan"));
							map2.put("is_waimai",
									temp_list.get(i).get("is_waimai"));
							map2.put("is_activity",
									temp_list.get(i).get("is_activity"));
							map2.put("memo", temp_list.get(i).get("memo"));
							map2.put("avg_price",
									temp_list.get(i).get("avg_price"));
							map2.put("avg_point",
									temp_list.get(i).get("avg_point"));
							map2.put("image_default",
									temp_list.get(i).get("image_default"));
							map2.put("longitude",
									temp_list.get(i).get("longitude"));
							map2.put("latitude",
									temp_list.get(i).get("latitude"));
							map2.put("image_url",
									temp_list.get(i).get("image_url"));

							try {
								// The distance field is divided by 1000 and formatted with "#.0",
								// so 2360 becomes "2.4km" and 500 becomes ".5km". If parsing fails
								// the row has no distance key.
								float dis = Float.parseFloat(temp_list.get(i)
										.get("distance").toString());
								DecimalFormat df = new DecimalFormat("#.0");

								dis = dis / 1000;
								String temp = String.valueOf(df.format(dis));

								map2.put("distance", temp + "km");
							} catch (Exception e) {
								e.printStackTrace();
							}

							list_data.add(map2);
						}

						adapter_dingc.notifyDataSetChanged();
					} else {

						// An empty msg shows no toast.
						if (http_data.get("msg").toString().length() > 0) {
							Toast.makeText(DingCanActivity.this,
									http_data.get("msg").toString(),
									Toast.LENGTH_LONG).show();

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
			// Runs for every response status, so the progress dialog closes even when the request
			// fails.
			endDialog();

		}
	};

	/**
	 * Region response handler; whatever the outcome, it goes on to getKouWei so the cuisine and
	 * store loads still happen.
	 */
	AjaxCallBack callBack_Region = new AjaxCallBack() {

		public boolean stop() {
			return false;
		}

		public void callBack(ResponseEntity response) {

			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					if (http_data.get("status").equals("0")) {
						ArrayList<HashMap<String, Object>> temp_list = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");

						region_names = new String[temp_list.size()];

						for (int i = 0; i < temp_list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("region_id",
									temp_list.get(i).get("region_id"));
							map.put("pid", temp_list.get(i).get("pid"));
							map.put("region_name",
									temp_list.get(i).get("region_name"));

							list_Region.add(map);

							region_names[i] = (String) temp_list.get(i)
									.get("region_name");
							// The region flagged is_area_now "true" becomes the shown region and
							// area_str; with several flagged, the last one wins.
							if ("true".equals(temp_list.get(i).get("is_area_now"))) {
								Views.top_txt.setText(list_Region.get(i)
										.get("region_name").toString());
								area_str = list_Region.get(i).get("region_id")
										.toString();
							}

						}

						// When no region was flagged, the title is still empty and the first
						// region is used.
						if (Views.top_txt.getText().length() < 1) {
							Views.top_txt.setText(list_Region.get(0)
									.get("region_name").toString());
							area_str = list_Region.get(0).get("region_id")
									.toString();
						}
						// Caches the regions so later openings of this screen skip this request.
						MyApplication.list_Region = list_Region;
						getKouWei();

					} else {
						getKouWei();
						Toast.makeText(DingCanActivity.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					getKouWei();
				}
				break;
			default:
				getKouWei();
				break;
			}
		}
	};

	// 重新加载activity的时候执行
	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * Handles the bound views: the two tabs and the filter area swap highlights through checkBg,
	 * and the title text opens the region chooser.
	 */
	private void click(View v) {
		switch (v.getId()) {
		case R.id.yuding_txt:
			checkBg();
			Views.yuding_txt.setBackgroundResource(R.drawable.gr);
			showDialog(DingCanActivity.this, "数据加载中...");
			// "0" shows ordinary ordering stores and "1" shows those with offers; every request
			// also sends the current filters.
			is_activity = "0";
			isrefresh = true;
			p_str = 1;
			getData();
			break;
		case R.id.youhui_txt:
			checkBg();
			Views.youhui_txt.setBackgroundResource(R.drawable.gr);
			is_activity = "1";
			isrefresh = true;
			p_str = 1;
			getData();
			break;
		case R.id.shaixuan_ly:
			checkBg();
			Views.shaixuan_ly.setBackgroundResource(R.drawable.gr);
			// Opening the filter popup sends no request; the special-offer flag is cleared and the
			// request made only when a distance or cuisine is picked.
			isrefresh = true;
			show_pop_shaixuan();
			break;
		case R.id.left:
			finish();
			break;
		// region_names and list_Region are filled in the same order, so the index of the chosen
		// name also selects its region_id. region_names is null until regions have loaded.
		case R.id.top_txt:

			bd = this.createAlertDlgBuilder();
			bd.setItems(region_names,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Views.top_txt.setText(region_names[which]);
							area_str = list_Region.get(which).get("region_id")
									.toString();

							dialog.dismiss();
							showDialog(DingCanActivity.this, "数据加载中...");
							isrefresh = true;
							p_str = 1;
							getData();
						}
					});
			bd.setTitle("区域列表");
			bd.show();

			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for the region list near the stored longitude and latitude, with the reply
	 * handled by callBack_Region.
	 */
	private void getRegion() {
		showDialog(this, "数据加载中...");

		String md5_str = "BaseGetAreaByGps" + Contants.MIYAO;
		String sign = Utils.stringTomd5(md5_str);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Base");
		parmas.put("class", "GetAreaByGps");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);

		FastHttp.ajax(Contants.rul, parmas, callBack_Region);
	}

	/**
	 * Resets all three tab backgrounds so that only the one set afterwards stays highlighted.
	 */
	private void checkBg() {
		Views.yuding_txt.setBackgroundResource(R.drawable.wi);
		Views.youhui_txt.setBackgroundResource(R.drawable.wi);
		Views.shaixuan_ly.setBackgroundResource(R.drawable.wi);
	}

	/**
	 * Builds a new full-screen popup below the first view on each call. It holds a distance list
	 * and a cuisine grid, and the two header tabs toggle which one is visible.
	 */
	private void show_pop_shaixuan() {

		capita_name = new String[] { "全城", "1千米", "3千米", "5千米", "10千米" };

		popview = LayoutInflater.from(this)
				.inflate(R.layout.popview_dingc, null);

		listview_pop = (ListView) popview.findViewById(R.id.listView);

		fanweiAdapter = new Dingc_PopAdapter(getApplicationContext(),
				capita_name, quyu_int);
		listview_pop.setAdapter(fanweiAdapter);
		listview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shaixuan_txt.setText(capita_name[position]);
				quyu_int = position;
				popWindow.dismiss();
				// A distance pick keeps taste_str, so the distance and cuisine filters combine.
				distance_str = position + "";
				is_activity = "0";
				showDialog(DingCanActivity.this, "数据加载中...");
				p_str = 1;
				isrefresh = true;
				getData();
			}
		});

		gridview = (GridView) popview.findViewById(R.id.gridview);
		final LinearLayout ly = (LinearLayout) popview.findViewById(R.id.ly);
		TextView kouwei = (TextView) popview.findViewById(R.id.kouwei);
		kouwei.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ly.setBackgroundResource(R.drawable.left);
				gridview.setVisibility(View.VISIBLE);
				listview_pop.setVisibility(View.GONE);
			}
		});
		final TextView quyu = (TextView) popview.findViewById(R.id.quyu);
		quyu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ly.setBackgroundResource(R.drawable.right);
				listview_pop.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
			}
		});

		kouweiAdapter = new Dingc_PopAdapter_kouw(getApplicationContext(),
				list_kouwei, kouwei_int);
		gridview.setAdapter(kouweiAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shaixuan_txt.setText(list_kouwei.get(position)
						.get("cuisine_name").toString());
				// A cuisine pick stores its id for the taste parameter, leaving distance_str as it
				// was.
				taste_str = list_kouwei.get(position).get("cuisine_id")
						.toString();
				kouwei_int = position;
				popWindow.dismiss();
				is_activity = "0";
				showDialog(DingCanActivity.this, "数据加载中...");
				p_str = 1;
				isrefresh = true;
				getData();
			}
		});

		// The focusable popup with a background drawable and outside touch enabled can be closed
		// by touching outside it.
		popWindow = new PopupWindow(popview, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAsDropDown(first, 0, 0);

	}

	/**
	 * Pull-to-refresh reloads page 1 with the current filters and replaces the list.
	 */
	public void onRefresh() {
		p_str = 1;
		isrefresh = true;
		flag = true;
		getData();
	}

	public void onLoadMore() {
		isrefresh = false;
		// The page number is advanced before the bound check; a refused load-more takes it back.
		p_str++;
		// totalpage comes from the last successful response as a string; with totalpage "3" and
		// p_str now 4 no request is sent, p_str returns to 3 and the footer is stopped.
		if (Integer.parseInt(totalpage) >= p_str) {
			getData();

		} else {
			p_str--;
			onLoad();

			if (flag) {
				flag = false;

			}
		}
	}

	/**
	 * Stops both list indicators and stamps the refresh time as "MM-dd HH:mm".
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	public AlertDialog.Builder createAlertDlgBuilder() {
		return new AlertDialog.Builder(this);
	}

	/**
	 * The clicked position counts one row ahead of list_data, so position 1 opens the store at
	 * index 0, passing its store_id as the "id" extra.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		startActivity(new Intent(DingCanActivity.this,
				Merchant_DetailsAc.class).putExtra("id",
				list_data.get(position - 1).get("store_id").toString()));

	}

}
