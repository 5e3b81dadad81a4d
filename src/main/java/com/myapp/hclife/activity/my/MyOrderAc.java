/*
 * Shows the signed-in user's orders for one payment status, lets the user tick orders and delete
 * them, and opens an order's detail screen when a row is tapped. Each resume, and each tab switch
 * in click, calls getData with the current status; callBack then rebuilds list_map, which the
 * adapter displays. In edit mode the delete button joins the adapter.map keys whose value is true
 * into one comma list for deleteData, and its callback reloads the current tab on success. The
 * back button and the back key also finish other screens' static instances, chosen by the "ding"
 * intent extra.
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.myapp.hclife.activity.diancan.DianCaiAc_DC;
import com.myapp.hclife.activity.diancan.Merchant_DetailsAc;
import com.myapp.hclife.activity.diancan.XuanZhuoAc;
import com.myapp.hclife.activity.waimai.DianCaiAc;
import com.myapp.hclife.activity.waimai.DingDanDetailAc;
import com.myapp.hclife.adapter.MyOrder_Adapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@InjectLayer(parent = R.id.common, value = R.layout.activity_order)
public class MyOrderAc extends BaseActivity implements
						AdapterView.OnItemClickListener {
	/**
	 * Created in init over list_map; click and init read and write its is_pay, flag and map
	 * fields.
	 */
	MyOrder_Adapter adapter;
	@InjectView
	ListView listview;
	@InjectView
	RelativeLayout delete;
	@InjectView
	TextView left_btn,left_txt;//返回
	@InjectView
	LinearLayout ly;
	/**
	 * The adapter's data source. callBack empties and refills it on every list response, and
	 * onItemClick indexes it by row position.
	 */
	private List<HashMap<String, Object>> list_map=new ArrayList<HashMap<String,Object>>();
	/**
	 * Holds the last parsed response; the list callback and the delete callback both overwrite it.
	 */
	private HashMap<String, Object> http_data;
	/**
	 * The pay_status sent with each list request: "0" for the unpaid tab and "1" for the paid tab.
	 * It is kept in a field so resume and a successful delete reload the same tab.
	 */
	String status="0";
	/**
	 * True while edit mode is on; the right_txt branch of click toggles it.
	 */
	private boolean state_type=false;
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("我的订单");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("编辑");
		// The selection-change hook does nothing; click reads ticked orders from adapter.map
		// instead.
		adapter=new MyOrder_Adapter(this, list_map, new MyOrder_Adapter.OnSelectedItemChangedd(){

			@Override
			public void selectedItemChange(int position) {
				
			}
			
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@InjectResume
	private void resume(){
		System.out.println("activity生命周期会走这里哦");
		// Reloading on every resume refreshes the list after the user returns from another screen.
		getData(status);
	}
	//订单列表
		private void getData(String status) {
			// The list callback closes this dialog.
			showDialog(MyOrderAc.this, "数据加载中...");
			// The sign is Utils.stringTomd5 of the app and class values joined, followed by
			// Contants.MIYAO; deleteData builds its sign the same way.
			String sign = Utils.stringTomd5("StoreGetMyOrder"
					+ Contants.MIYAO);
			LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
			parmas.put("app", "Store");
			parmas.put("class","GetMyOrder");
			parmas.put("sign", sign);
			System.out.println("userid"+MyApplication.getInstance().user.getUser_id());
			parmas.put("userid", MyApplication.getInstance().user.getUser_id());
			parmas.put("pay_status", status);
			FastHttp.ajax(Contants.rul, parmas, callBack);
		}
		/**
		 * Handles the GetMyOrder response on the list_map that the adapter shows.
		 */
		AjaxCallBack callBack = new AjaxCallBack() {
			public void callBack(ResponseEntity response) {
				// The list is cleared before the response is checked, so a failed request, a
				// non-zero server status or a parse error all leave an empty list.
				list_map.clear();
				adapter.notifyDataSetChanged();
				endDialog();
				// Only response status 0 is parsed; any other status only closes the dialog.
				switch (response.getStatus()) {
				case 0:
					try {
						http_data = new JsonUtil()
								.parseJsonFinal(response
										.getContentAsString());

						if (http_data.get("status").equals("0")) {// 请求成功
							
							ArrayList<HashMap<String, Object>> list= (ArrayList<HashMap<String, Object>>) http_data.get("data");
							for(int i=0;i<list.size();i++){
								System.out.println("order_id"+list.get(i).get("order_id"));
								// Each order is copied into a new map that keeps only the fields
								// listed below.
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("is_comment", list.get(i).get("is_comment"));
								map.put("allow_refund", list.get(i).get("allow_refund"));
								map.put("order_id", list.get(i).get("order_id"));
								map.put("order_type", list.get(i).get("order_type"));
								map.put("order_number", list.get(i).get("order_number"));
								map.put("store_id", list.get(i).get("store_id"));
								map.put("store_name", list.get(i).get("store_name"));
								map.put("pre_seat_id", list.get(i).get("pre_seat_id"));
								map.put("pre_day", list.get(i).get("pre_day"));
								map.put("pre_mealtime", list.get(i).get("pre_mealtime"));
								map.put("total_amount", list.get(i).get("total_amount"));
								map.put("order_status", list.get(i).get("order_status"));
								map.put("pay_status", list.get(i).get("pay_status"));
								map.put("pay_time", list.get(i).get("pay_time"));
								map.put("ctime", list.get(i).get("ctime"));
								map.put("pre_seat_name", list.get(i).get("pre_seat_name"));
								map.put("store_name", list.get(i).get("store_name"));
								@SuppressWarnings("unchecked")
								ArrayList<HashMap<String, Object>> list_item=
								(ArrayList<HashMap<String, Object>>) list.get(i).get("items");
								// An order without items gets no "list" key at all, not an empty
								// list.
								if(list_item!=null&&list_item.size()>0){
									ArrayList<HashMap<String, Object>> list_=new ArrayList<HashMap<String,Object>>();
									for(int j=0;j<list_item.size();j++ ){
										HashMap<String, Object> map_item=new HashMap<String, Object>();
										map_item.put("food_id", list_item.get(j).get("food_id"));
										map_item.put("title", list_item.get(j).get("title"));
										map_item.put("quantity", list_item.get(j).get("quantity"));
										map_item.put("price", list_item.get(j).get("price"));
										list_.add(map_item);
									}
									map.put("list",list_);
								}
								list_map.add(map);
							}
							
							adapter.notifyDataSetChanged();
							adapter.setlist();
						} else {
	                        Toast.makeText(MyOrderAc.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}
					break;
				default:
					endDialog();
					break;
				}
			}

			public boolean stop() {
				return false;
			}
		};
	private void click(View v) {
		switch (v.getId()) {
			//未付款
			case R.id.weifu:
				state_type=false;
				// Tells the adapter which tab is showing; the request itself is filtered by
				// status.
				adapter.is_pay=false;
				status="0";
				ly.setBackgroundResource(R.drawable.left);
				getData(status);
				break;
			//已付款
			case R.id.yifu:
				state_type=false;
				adapter.is_pay=true;
				status="1";
				ly.setBackgroundResource(R.drawable.right);
				getData(status);
				break;
			//删除
			case R.id.delete_txt:
				// Builds a comma list of the keys marked true, in keySet order. For example,
				// {A=true, B=false, C=true} gives "A,C".
				String id_list="";
				Set<String> set=adapter.map.keySet();
				 Iterator<String> iterator = set.iterator(); 
				 while (iterator.hasNext()) {
					String key_id = iterator.next(); 
					 if(adapter.map.get(key_id)){
							if(id_list.equals("")){
							id_list+=key_id;
							}else{
								id_list+=","+key_id;
							}
						}
				}
				deleteData(id_list);
				break;
			//返回
		   case R.id.left:
			   // A "ding" extra of "1" also finishes the three ordering screens, and "2" finishes
			   // the delivery ordering screen. Any other value only finishes this screen.
			   if(getIntent().getStringExtra("ding").equals("1")){
				   DianCaiAc_DC.instance.finish();
				   XuanZhuoAc.instance.finish();
				   Merchant_DetailsAc.instance.finish();
				}else if(getIntent().getStringExtra("ding").equals("2")){
				   DianCaiAc.instance.finish();
				}
			   finish();
			   break;
		   //编辑
		   case R.id.right_txt:
			   // Enters or leaves edit mode. The adapter's flag and the delete bar follow
			   // state_type, and the notify call redraws the rows.
			   if(!state_type){
				   adapter.flag=true;
				   state_type=true;
				   Views.right_txt.setText("完成");
				   delete.setVisibility(View.VISIBLE);
				   adapter.notifyDataSetChanged();
			   }else{
				   adapter.flag=false;
				   state_type=false;
				   Views.right_txt.setText("编辑");
				   delete.setVisibility(View.GONE);
				   adapter.notifyDataSetChanged();
			   }
				break;
		}
	}
	/**
	 * These static fields are filled by injection, and a click on any of them goes to click.
	 */
	@InjectAll({
		@InjectBinder(listeners = OnClick.class, method = "click")
	})
	static class Views {
		static LinearLayout left;
		static TextView name_txt,right_txt,weifu,yifu,delete_txt;
	}
	//订单删除
		private void deleteData(String order_id) {
			showDialog(MyOrderAc.this, "数据加载中...");
			String sign = Utils.stringTomd5("StoreCate_DeleteOrder"
					+ Contants.MIYAO);
			LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
			parmas.put("app", "Store");
			parmas.put("class","Cate_DeleteOrder");
			parmas.put("sign", sign);
			parmas.put("userid", MyApplication.getInstance().user.getUser_id());
			// Receives the comma-joined list built in click, so one request can delete several
			// orders.
			parmas.put("order_number", order_id);
			FastHttp.ajax(Contants.rul, parmas, callBack_delete);
		}
		AjaxCallBack callBack_delete = new AjaxCallBack() {
			public void callBack(ResponseEntity response) {
				// The dialog closes before parsing; on success getData opens a new one.
				endDialog();
				switch (response.getStatus()) {
				case 0:
					try {
						http_data = new JsonUtil()
								.parseJsonFinal(response
										.getContentAsString());

						if (http_data.get("status").equals("0")) {// 请求成功
							// A successful delete reloads the tab named by the current status.
							getData(status);
						} else {
	                        Toast.makeText(MyOrderAc.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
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

			public boolean stop() {
				return false;
			}
		};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The row position indexes list_map directly, which relies on the adapter showing list_map
		// in the same order.
		HashMap<String, Object> map=list_map.get(position);
		startActivity(new Intent(MyOrderAc.this, DingDanDetailAc.class)
		.putExtra("orderNum", map.get("order_number").toString()).putExtra("order_type", map.get("order_type").toString()));
	}
	//返回
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Works like the back button in click: it finishes the same screens chosen by "ding"
			// and consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if(getIntent().getStringExtra("ding").equals("1")){
					   DianCaiAc_DC.instance.finish();
					   XuanZhuoAc.instance.finish();
					   Merchant_DetailsAc.instance.finish();
					}else if(getIntent().getStringExtra("ding").equals("2")){
					   DianCaiAc.instance.finish();
					}
		    	finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
