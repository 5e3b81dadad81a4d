/*
 * Shows a paged list of takeout stores fetched from the server, filtered by cuisine, per-person
 * price band and delivery-fee band, with pull-to-refresh and load-more. On start it reuses the
 * cuisine list cached in MyApplication, or first requests it and then requests stores from that
 * callback. All requests go through getdata, which reads the shared filter fields and page.
 * callBack_Region either replaces or extends list_data depending on isrefresh. Tapping a store
 * opens DianCaiAc only when an address is saved under "add" in the "defalse_add" preferences;
 * otherwise the user is sent to the address manager or to login.
 */
package com.myapp.hclife.activity.waimai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
import com.myapp.hclife.adapter.PopAdapter_kouw;
import com.myapp.hclife.adapter.PopAdapter_renjun;
import com.myapp.hclife.adapter.PopAdapter_songfei;
import com.myapp.hclife.adapter.Waim_Adapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_waimai)
public class WaiMaiAc extends BaseActivity implements
		XListView.IXListViewListener, OnItemClickListener {
	/**
	 * The annotation binds these header and filter views and routes their clicks to click(View).
	 */
	@InjectAll(@InjectBinder(listeners = { OnClick.class }, method = "click"))
	static class Views {
		static TextView add_add, add, name_txt;
		static LinearLayout left, kouwei_ly, renjun_ly, songcanfei_ly;
		static RelativeLayout add_rl;

	}

	@InjectView
	XListView list_view;
	private Waim_Adapter adapter_waimai;
	/**
	 * Backing list shared with adapter_waimai, one map per store with String values keyed by the
	 * JSON field names, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();;

	/**
	 * Chooses whether callBack_Region clears list_data before adding rows. Refresh and each filter
	 * pick set it true, and load-more sets it false.
	 */
	public boolean isrefresh = true;
	/**
	 * One-based page number sent as "p". It is reset to 1 by refresh and by each filter pick.
	 */
	private int page = 1;
	private HashMap<String, Object> http_data;

	String taste_str = "";// 口味筛选的id
	String keywords = "";// (str) 搜索关键字
	String psize_str = "10";// (int) 每页记录数 默认10
	private ArrayList<HashMap<String, Object>> list_kouwei = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index into list_kouwei of the chosen cuisine. Index 0 is the "不限" entry that callBack_kouwei
	 * puts first.
	 */
	private int kouwei_int = 0;
	/**
	 * shipping_fee and avg_price_str hold popup row indices rather than amounts and are sent as
	 * they are, so picking "20-40" sends avg_price 1.
	 */
	private int shipping_fee = 0;
	private int avg_price_str = 0;
	SharedPreferences share_add;
	/**
	 * Remembered popup rows, passed to the adapters so that reopening a popup highlights the last
	 * pick.
	 */
	private int songcanfei_int = 0, renjun_int = 0;
	private PopupWindow popWindow;
	@InjectView
	TextView left_txt, left_btn;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("外卖");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		adapter_waimai = new Waim_Adapter(this, list_data);
		list_view.setPullLoadEnable(true);
		list_view.setAdapter(adapter_waimai);
		list_view.setOnItemClickListener(this);
		list_view.setXListViewListener(this);
		// With no cached cuisines, the store request waits until callBack_kouwei has filled
		// list_kouwei. This branch shows the dialog itself because getdata does not.
		if (MyApplication.list_kouwei == null
				|| MyApplication.list_kouwei.size() <= 0) {
			getKouWei();
		} else {
			list_kouwei = MyApplication.list_kouwei;
			showDialog(this, "数据加载中...");
			getdata();
		}

	}

	/**
	 * 获取菜系列表
	 * 
	 */
	AjaxCallBack callBack_kouwei = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			// Closes the dialog opened by getKouWei before any result is handled, so the getdata
			// that follows runs without a dialog.
			endDialog();
			switch (response.getStatus()) {
			// 获取网络数据，可以在这里进行控制
			case 0:

				try {
					JsonUtil json = new JsonUtil();
					http_data = json.parseJsonFinal(response
							.getContentAsString());
					// A status of "0" is success. Any other status shows the server's msg text
					// instead.
					if (http_data.get("status").equals("0")) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");
						// A "不限" entry with an empty cuisine_id goes first, so a server list of 5
						// cuisines gives 6 entries and picking index 0 sends an empty taste.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("cuisine_id", "");
						map.put("cuisine_name", "不限");
						list_kouwei.add(map);

						for (int i = 0; i < list.size(); i++) {
							map = new HashMap<String, Object>();
							map.put("cuisine_id",
									list.get(i).get("cuisine_id"));
							map.put("cuisine_name",
									list.get(i).get("cuisine_name"));
							list_kouwei.add(map);
						}
						// Caching the same list object lets later openings of this screen skip the
						// cuisine request.
						MyApplication.list_kouwei = list_kouwei;
						getdata();
					} else {
						Toast.makeText(WaiMaiAc.this,
								http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A non-zero transport status gives no message to the user.
			default:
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
	 * 获取商家列表
	 * 
	 */
	String totalpage = "1", totalnum = "1", currentpage = "1";
	AjaxCallBack callBack_Region = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			// The list is cleared only when this response belongs to a refresh. On load-more the
			// new page is appended to the rows already present. Clearing happens before the status
			// check, so a failed refresh leaves the list empty, and the adapter is told at once.
			onLoad();
			if (isrefresh) {
				list_data.clear();
				adapter_waimai.notifyDataSetChanged();
			}
			endDialog();
			switch (response.getStatus()) {
			// 获取网络数据，可以在这里进行控制
			case 0:

				try {
					String contentAsString = response.getContentAsString();
					JSONObject json = new JSONObject(contentAsString);
					if (json.getString("status").equals("0")) {

						// The payload is nested: data is an object holding storelist, which holds
						// the paging fields and the info array. Each level is read as a string and
						// parsed again.
						String data = json.getString("data");
						JSONObject json_ = new JSONObject(data);
						String storelist = json_.getString("storelist");
						JSONObject json_all = new JSONObject(storelist);
						// totalpage is the value onLoadMore checks before it asks for another
						// page.
						totalpage = json_all.getString("totalpage");
						totalnum = json_all.getString("totalnum");
						currentpage = json_all.getString("currentpage");
						JSONArray array = json_all.getJSONArray("info");

						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							JSONObject json_obj = (JSONObject) array.get(i);
							map.put("store_id", json_obj.getString("store_id"));
							map.put("store_name",
									json_obj.getString("store_name"));
							map.put("shipping_fee",
									json_obj.getString("shipping_fee"));
							map.put("consumption_min",
									json_obj.getString("consumption_min"));
							map.put("address", json_obj.getString("address"));
							map.put("is_dingcan",
									json_obj.getString("is_dingcan"));
							map.put("is_waimai",
									json_obj.getString("is_waimai"));
							map.put("open_time_start",
									json_obj.getString("open_time_start"));
							map.put("open_time_end",
									json_obj.getString("open_time_end"));
							map.put("image_default",
									json_obj.getString("image_default"));
							map.put("longitude",
									json_obj.getString("longitude"));
							map.put("latitude", json_obj.getString("latitude"));
							// Distance is converted from metres to kilometres with one decimal, so
							// 1234 becomes 1.234 and shows as "1.2km". If distance is missing or
							// not a number, the row has no "distance" key, but its other fields
							// are still added.
							try {
								float juli = Float.parseFloat(json_obj
										.getString("distance").toString());

								DecimalFormat df = new DecimalFormat("#.0");

								juli = juli / 1000;
								String s = String.valueOf(df.format(juli));
								map.put("distance", s + "km");
							} catch (Exception e) {
								e.printStackTrace();

							}
							map.put("image_url", json_obj.getString("image_url"));
							map.put("avg_point", json_obj.getString("avg_point"));
							map.put("sales", json_obj.getString("sales"));
							list_data.add(map);
						}
						// The adapter is told once, after all rows of the page have been added.
						adapter_waimai.notifyDataSetChanged();

					} else {
						Toast.makeText(WaiMaiAc.this,
								json.getString("msg").toString(), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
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
	 * Shows the loading dialog and requests the cuisine list. sign is the MD5 from
	 * Utils.stringTomd5 of method_str plus Contants.MIYAO, and method_str is the app and class
	 * values joined, "Store" + "Cate_GetCuisine".
	 */
	private void getKouWei() {
		showDialog(this, "数据加载中...");
		String method_str = "StoreCate_GetCuisine";
		String sign = Utils.stringTomd5(method_str + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_GetCuisine");
		parmas.put("sign", sign);
		FastHttp.ajax(Contants.rul, parmas, callBack_kouwei);

	}

	/**
	 * Sends the current filters, coordinates and page with a sign built the same way as in
	 * getKouWei. Callers that want a dialog show it before calling.
	 */
	private void getdata() {
		String method_str = "StoreCate_WM_StoreList";
		String sign = Utils.stringTomd5(method_str + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_StoreList");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		parmas.put("taste", taste_str);
		parmas.put("shipping_fee", shipping_fee + "");
		parmas.put("avg_price", avg_price_str + "");
		parmas.put("keywords", keywords);
		parmas.put("psize ", psize_str);
		parmas.put("p", page + "");
		FastHttp.ajax(Contants.rul, parmas, callBack_Region);

	}

	/**
	 * Runs on each resume and reads the saved address again, so returning from the address manager
	 * updates the header bar and flag_add.
	 */
	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
		share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
		String add_str = share_add.getString("add", "");
		if (add_str.length() > 0) {
			Views.add_rl.setVisibility(View.VISIBLE);
			Views.add.setText(add_str);
			top_ly.setVisibility(View.GONE);
			flag_add = true;
		} else {
			top_ly.setVisibility(View.VISIBLE);
			flag_add = false;
		}
	}

	/**
	 * Puts all three filter tabs back to the unselected background before click highlights the
	 * tapped one.
	 */
	private void checkBg() {

		Views.kouwei_ly.setBackgroundResource(R.drawable.wi);
		Views.renjun_ly.setBackgroundResource(R.drawable.wi);
		Views.songcanfei_ly.setBackgroundResource(R.drawable.wi);

	}

	private View popview;
	private PopAdapter_renjun adapter_renjun;
	private PopAdapter_songfei adapter_songfei;

	private GridView gridview;
	private PopAdapter_kouw adapter_kouwei;
	private String[] capita_name;
	private ListView listview_pop;

	/**
	 * Builds the per-person price popup with five bands. A pick stores the row index and then
	 * reloads page 1 as a refresh.
	 */
	private void show_pop_renjun() {
		capita_name = new String[] { "不限", "20-40", "40-60", "60-100", "100以上" };
		popview = LayoutInflater.from(this).inflate(R.layout.popview_renjun,
				null);
		listview_pop = (ListView) popview.findViewById(R.id.listView);
		adapter_renjun = new PopAdapter_renjun(getApplicationContext(),
				capita_name, renjun_int);
		// The highlighted row is the saved pick renjun_int on every opening of the popup.
		adapter_renjun.setSelectedPosition(renjun_int);
		listview_pop.setAdapter(adapter_renjun);// 给ListView设置适配器
		listview_pop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position itself is the value sent as avg_price, so the order of
				// capita_name must match what the server expects.
				avg_price_str = position;
				renjun_int = position;
				popWindow.dismiss();
				showDialog(WaiMaiAc.this, "数据加载中...");
				isrefresh = true;
				page = 1;
				getdata();
			}
		});

		// Full-screen focusable popup shown below the first layout. Each opening builds a new
		// popup and view, replacing the previous popWindow reference.
		popWindow = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.showAsDropDown(first, 0, 0);
	}

	/**
	 * Same flow as show_pop_renjun, with six delivery-fee bands and the same popup layout. The
	 * chosen row index is sent as shipping_fee.
	 */
	private void show_pop_songfei() {
		capita_name = new String[] { "不限", "0-5", "5-10元", "10-15", "15-20 ", "20以上" };
		popview = LayoutInflater.from(this).inflate(R.layout.popview_renjun,
				null);
		listview_pop = (ListView) popview.findViewById(R.id.listView);
		adapter_songfei = new PopAdapter_songfei(getApplicationContext(),
				capita_name, songcanfei_int);
		adapter_songfei.setSelectedPosition(songcanfei_int);
		listview_pop.setAdapter(adapter_songfei);// 给ListView设置适配器
		listview_pop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shipping_fee = position;
				songcanfei_int = position;
				popWindow.dismiss();
				showDialog(WaiMaiAc.this, "数据加载中...");
				isrefresh = true;
				page = 1;
				getdata();
			}
		});

		popWindow = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.showAsDropDown(first, 0, 0);
	}

	@InjectView
	LinearLayout first;

	/**
	 * Grid over list_kouwei with kouwei_int highlighted. A pick sends that entry's cuisine_id as
	 * taste, which is empty for the "不限" entry, and reloads page 1.
	 */
	private void show_pop_kouwei() {

		popview = LayoutInflater.from(this).inflate(R.layout.popview_kouwei,
				null);
		gridview = (GridView) popview.findViewById(R.id.gridview);

		adapter_kouwei = new PopAdapter_kouw(getApplicationContext(),
				list_kouwei, kouwei_int);
		gridview.setAdapter(adapter_kouwei);// 给GridView设置适配器
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				kouwei_int = position;
				taste_str = list_kouwei.get(position).get("cuisine_id")
						.toString();
				popWindow.dismiss();
				showDialog(WaiMaiAc.this, "数据加载中...");
				isrefresh = true;
				page = 1;
				getdata();
			}
		});

		popWindow = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.showAsDropDown(first, 0, 0);
	}

	/**
	 * Handles clicks on the injected views: address entry, the three filter tabs and the back
	 * button.
	 */
	private void click(View view) {
		switch (view.getId()) {
		// Both address views lead to the address manager with type "2" when logged in, and to
		// login otherwise.
		case R.id.add_add:
			if (LoginUtils.isLogin()) {

				Intent intent = new Intent(WaiMaiAc.this,
						MyAddMannger_Activity.class).putExtra("type", "2");
				startActivity(intent);
			} else {
				startActivity(new Intent(WaiMaiAc.this, LoginActivity.class));
			}
			break;
		case R.id.add_rl:
			if (LoginUtils.isLogin()) {

				Intent intent = new Intent(WaiMaiAc.this,
						MyAddMannger_Activity.class).putExtra("type", "2");
				startActivity(intent);
			} else {

				Intent intent = new Intent(WaiMaiAc.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Each filter tab highlights itself after checkBg has reset the others, then opens its
		// popup.
		case R.id.kouwei_ly:
			checkBg();
			Views.kouwei_ly.setBackgroundResource(R.drawable.gr);
			show_pop_kouwei();
			break;
		case R.id.renjun_ly:
			checkBg();
			Views.renjun_ly.setBackgroundResource(R.drawable.gr);
			show_pop_renjun();
			break;
		case R.id.songcanfei_ly:
			checkBg();
			Views.songcanfei_ly.setBackgroundResource(R.drawable.gr);
			show_pop_songfei();
			break;
		case R.id.left:
			finish();
			break;

		}
	}

	/**
	 * Ends both list indicators whatever the response, and stamps the refresh time as month-day
	 * hour:minute.
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		list_view.setRefreshTime(df.format(new Date()));
	}

	@InjectView
	LinearLayout top_ly;
	boolean flag_add = false;

	/**
	 * Reads the saved address again, the same way as resume, because it may have changed since the
	 * last resume.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
		String add_str = share_add.getString("add", "");
		if (add_str.length() > 0) {
			Views.add_rl.setVisibility(View.VISIBLE);
			Views.add.setText(add_str);
			top_ly.setVisibility(View.GONE);
			flag_add = true;
		} else {
			top_ly.setVisibility(View.VISIBLE);
			flag_add = false;
		}
		if (flag_add) {

			// list_data row position - 1 is used, so a tap at position 1 opens the first store.
			// Name, id, delivery fee and minimum order are passed as strings.
			Intent intent = new Intent(WaiMaiAc.this, DianCaiAc.class)
					.putExtra("name", list_data.get(position - 1).get("store_name")
							.toString())
					.putExtra("id", list_data.get(position - 1).get("store_id").toString())
					.putExtra("store_name",
							list_data.get(position - 1).get("store_name").toString())
					.putExtra("yunpay",
							list_data.get(position - 1).get("shipping_fee")
									.toString())
					.putExtra(
							"minpay",
							list_data.get(position - 1).get("consumption_min")
									.toString());
			startActivity(intent);
		} else {
			// With no saved address, a logged-in user goes to the address manager, and others go
			// to login with a toast.
			if (LoginUtils.isLogin()) {
				Intent intent = new Intent(WaiMaiAc.this,
						MyAddMannger_Activity.class).putExtra("type", "2");
				startActivityForResult(intent, LOGIN);
				Toast.makeText(this, "请先设置您的收货地址", Toast.LENGTH_LONG).show();
			} else {
				startActivity(new Intent(WaiMaiAc.this, LoginActivity.class));
				Toast.makeText(this, "请先登陆", Toast.LENGTH_LONG).show();
			}
		}

	}

	private final static int LOGIN = 100;
	private final static int CHOOSE = 200;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	boolean flag = true;

	/**
	 * Resets to page 1 with isrefresh set, so the response replaces the list instead of extending
	 * it.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		isrefresh = true;
		flag = true;
		page = 1;
		getdata();
	}

	/**
	 * Marks the request as an append so callBack_Region keeps the rows already loaded.
	 */
	@Override
	public void onLoadMore() {

		isrefresh = false;
		page++;
		// Another page is requested only while the server's totalpage is at least the incremented
		// page number. Past the last page no request is made, so the increment is undone and the
		// load-more indicator is stopped here.
		if (Integer.parseInt(totalpage) >= page) {
			getdata();
		} else {
			if (flag) {
				flag = false;
			}
			// Example: with totalpage "3" and page 3, page becomes 4, the check 3 >= 4 fails, and
			// page goes back to 3.
			page--;
			list_view.stopLoadMore();
		}
	}

}
