/*
 * Lets the user pick a table at a store for one of the next seven days and then a mealtime, before
 * opening DianCaiAc_DC. The seven radio buttons set the date string data_str, and getData fetches
 * that day's seats grouped by category into list_data. XuanZhuo_Adapter shows each category with
 * its seats in rows of four. Tapping a bookable seat runs getTime, which fetches that seat's
 * mealtimes and opens a single-choice dialog. The choice is kept in static fields of
 * MyApplication, while the store id, name, add and phone extras of this activity's intent are
 * passed on when the user confirms.
 */
package com.myapp.hclife.activity.diancan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_xuanzhuo)
public class XuanZhuoAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Every view in Views gets an OnClick listener that calls this activity's click method, which
	 * is how the left back area finishes the screen. The fields are static, so they point at this
	 * screen's views only after injection for this instance.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class,method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
	}
	
	@InjectView
	TextView left_txt,left_btn;
	
	@InjectView
	RadioGroup radio_date;

	@InjectView
	RadioButton today, tomorry, third, fourth, fiveth, sixth, seventh;
	
	@InjectView
	ListView listview;

	/**
	 * Set in init to the newest instance and never cleared here, so it refers to the most recently
	 * created screen even after that screen has finished.
	 */
	public static XuanZhuoAc instance;
	
	XuanZhuo_Adapter adapter;
	/**
	 * The adapter keeps this same list object, so getData's callback must clear and refill it in
	 * place. Each entry holds category_id, title, consumption_min and a "list" of seat maps.
	 */
	List<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();

	/**
	 * Runs once after injection. initView must come last because it uses the injected radio
	 * buttons and list view and starts the first request.
	 */
	@InjectInit
	void init() {
		instance = this;
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText(this.getIntent().getStringExtra("name"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		radio_date.setOnCheckedChangeListener(this);
		initView();
	}

	/**
	 * Today is selected first, so data_str is set to today before the first getData. The first
	 * three buttons show a word plus yyyy-MM-dd, and the last four show MM-dd with a weekday name
	 * from getWeekOfDate.
	 */
	private void initView() {
		data_str=getDate(0);
		today.setText("今天\n"+getDate(0));
		tomorry.setText("明天\n"+getDate(1));
		third.setText("后天\n"+getDate(2));
		fourth.setText(getWeekOfDate(3));
		fiveth.setText(getWeekOfDate(4));
		sixth.setText(getWeekOfDate(5));
		seventh.setText(getWeekOfDate(6));
		adapter = new XuanZhuo_Adapter(list_data);
		listview.setAdapter(adapter);
		getData();
	}

	/**
	 * Shows a progress dialog that callBack closes. Each date change calls this again, so an older
	 * response can arrive after a newer one and refill the list.
	 */
	private void getData() {
		showDialog(this, "数据加载中...");
		// The signature is the MD5 of the app value and class value joined, followed by
		// Contants.MIYAO. If either parameter changes, this string must change with it.
		String sign=Utils.stringTomd5("StoreCate_DC_GetSeats"+Contants.MIYAO);
		LinkedHashMap<String, String> parmas=new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_GetSeats");
		parmas.put("sign", sign);
		// The store id comes only from the launching intent's "id" extra. The same extra is reused
		// in getTime and passed on to DianCaiAc_DC.
		parmas.put("store_id",this.getIntent().getStringExtra("id"));
		// pre_day is the yyyy-MM-dd string from getDate. It is sent to both the seat and mealtime
		// requests, so they always describe the same day.
		parmas.put("pre_day", data_str);
		FastHttp.ajax(Contants.rul, parmas,callBack);
	}

	/**
	 * This initial value is replaced in initView before any request is sent.
	 */
	String data_str="2014-6-20";
	
	/**
	 * Turns each category into one list row. Its seat buttons write the choice into MyApplication
	 * and then ask for mealtimes. It reads data_str and the intent of the enclosing activity.
	 */
	class XuanZhuo_Adapter extends BaseAdapter{
		AlertDialog.Builder bd;
		private List<HashMap<String, Object>> list_map;
		private HashMap<String, Object> http_data;
		/**
		 * Parallel to mealtime_names: index i of the dialog items is entry i here. Both are
		 * rebuilt on every mealtime response.
		 */
		private List<HashMap<String, Object>> list_time = new ArrayList<HashMap<String, Object>>();
		String[] mealtime_names;
		// 构造器
		public XuanZhuo_Adapter(List<HashMap<String, Object>> list_map) {
			this.list_map = list_map;
		}
		@Override
		public int getCount() {
			// One row per category, not per seat, because seats are laid out inside each row.
			return list_map.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position and not the category map. Rows read list_map directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_xuanzhuo, null);
				holder.point_img=(ImageView)convertView.findViewById(R.id.point_img);
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.shop_min=(TextView)convertView.findViewById(R.id.shop_min);
				holder.table_num=(LinearLayout)convertView.findViewById(R.id.table_num);
				convertView.setTag(holder);
			}
			try {
				// Recycled rows still hold the seat rows and the chosen mealtime of the previous
				// item. They are cleared first so seats are not added twice and no other category
				// shows that mealtime.
				holder.table_num.removeAllViews();
				holder.time.setVisibility(View.GONE);
				holder.title.setText(list_map.get(position).get("title").toString());
				holder.shop_min.setText("￥"+list_map.get(position).get("consumption_min")
						.toString()+"起订");
				// A new copy per call, captured by this row's click listeners. Later changes to
				// list_map do not change which seat a listener reports.
				List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
				if (list_map.get(position).get("list")!=null&&((List)list_map.get(position).get("list")).size()>0){
					list.addAll((List)list_map.get(position).get("list"));
					
					int count=list.size()/4;
					int yu=list.size()%4;
					
					for(int i=0;i<count;i++){
						final int row=i;
						View view=LayoutInflater.from(XuanZhuoAc.this).inflate(R.layout.table_count, null);
						for(int j=0;j<4;j++){
							final int cell=j;
							if(j==0){
								TextView txt_one=(TextView)view.findViewById(R.id.one);
								txt_one.setVisibility(View.VISIBLE);
								final String name=list.get(i*4+j).get("alias").toString();
								// allow_book is "1" or another value from the server, or the
								// Integer 1 put in by callBack when the key is missing. toString
								// makes both forms parse. Any other value greys the cell and
								// disables it, so it does not take clicks.
								int book=Integer.parseInt(list.get(i*4+j).get("allow_book").toString());
								if(book!=1){
									txt_one.setTextColor(Color.GRAY);
									txt_one.setEnabled(false);
								}else{
									txt_one.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_one.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								
								txt_one.setText(name);
								// Each listener captures position, row, cell, name and holder.
								// When the row is recycled these are replaced, because getView
								// builds new seat views with new listeners.
								txt_one.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// These static fields carry the category's minimum spend
										// and title and the seat alias to later screens. They are
										// written before the request, so they change even if the
										// mealtime request fails.
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										// row*4+cell recomputes the same index used above. For
										// example, row 1, cell 2 is seat 6.
										MyApplication.table_id=list.get(row*4+cell).get("seat_id").toString();
										getTime(list.get(row*4+cell).get("seat_id").toString(), holder.time);
									}
								});
							}
							if(j==1){
								TextView txt_two=(TextView)view.findViewById(R.id.two);
								txt_two.setVisibility(View.VISIBLE);
								final String name=list.get(i*4+j).get("alias").toString();
								int book=Integer.parseInt(list.get(i*4+j).get("allow_book").toString());
								if(book!=1){
									txt_two.setTextColor(Color.GRAY);
									txt_two.setEnabled(false);
								}else{
									txt_two.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_two.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_two.setText(name);
								txt_two.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										MyApplication.table_id=list.get(row*4+cell).get("seat_id").toString();
										getTime(list.get(row*4+cell).get("seat_id").toString(), holder.time);
										
									}
								});
							}
							if(j==2){
								TextView txt_three=(TextView)view.findViewById(R.id.three);
								txt_three.setVisibility(View.VISIBLE);
								final String name=list.get(i*4+j).get("alias").toString();
								int book=Integer.parseInt(list.get(i*4+j).get("allow_book").toString());
								if(book!=1){
									txt_three.setTextColor(Color.GRAY);
									txt_three.setEnabled(false);
								}else{
									txt_three.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_three.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_three.setText(name);
								txt_three.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										MyApplication.table_id=list.get(row*4+cell).get("seat_id").toString();
										getTime(list.get(row*4+cell).get("seat_id").toString(), holder.time);
										
									}
								});
							}
							if(j==3){
								TextView txt_four=(TextView)view.findViewById(R.id.four);
								txt_four.setVisibility(View.VISIBLE);
								final String name=list.get(i*4+j).get("alias").toString();
								int book=Integer.parseInt(list.get(i*4+j).get("allow_book").toString());
								if(book!=1){
									txt_four.setTextColor(Color.GRAY);
									txt_four.setEnabled(false);
								}else{
									txt_four.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_four.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_four.setText(name);
								txt_four.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										MyApplication.table_id=list.get(row*4+cell).get("seat_id").toString();
										getTime(list.get(row*4+cell).get("seat_id").toString(), holder.time);
									}
								});
							}
						}
						holder.table_num.addView(view);
					}
					// With yu between 1 and 3, the partial row fills cells one to three from the
					// left. Cell four keeps the table_count layout's own state for the fourth
					// view.
					if(yu>0){
						View view=LayoutInflater.from(XuanZhuoAc.this).inflate(R.layout.table_count, null);
						// i never reaches 3 because yu is size % 4, so the three branches below
						// cover every possible cell.
						for(int i=0;i<yu;i++){
							final int cell=i;
							if(i==0){
								TextView txt_one=(TextView)view.findViewById(R.id.one);
								txt_one.setVisibility(View.VISIBLE);
								final String name=list.get(count*4+i).get("alias").toString();
								int book=Integer.parseInt(list.get(count*4+i).get("allow_book").toString());
								if(book!=1){
									txt_one.setTextColor(Color.GRAY);
									txt_one.setEnabled(false);
								}else{
									txt_one.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_one.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_one.setText(name);
								txt_one.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										// Partial-row seats start after all full rows. With count
										// 2, cell is seat 8+cell.
										MyApplication.table_id=list.get(count*4+cell).get("seat_id").toString();
										getTime(list.get(count*4+cell).get("seat_id").toString(), holder.time);
									}
								});
							}else if(i==1){
								TextView txt_two=(TextView)view.findViewById(R.id.two);
								txt_two.setVisibility(View.VISIBLE);
								final String name=list.get(count*4+i).get("alias").toString();
								int book=Integer.parseInt(list.get(count*4+i).get("allow_book").toString());
								if(book!=1){
									txt_two.setTextColor(Color.GRAY);
									txt_two.setEnabled(false);
								}else{
									txt_two.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_two.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_two.setText(name);
								txt_two.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										MyApplication.table_id=list.get(count*4+cell).get("seat_id").toString();
										getTime(list.get(count*4+cell).get("seat_id").toString(), holder.time);
									}
								});
							}else if(i==2){
								TextView txt_three=(TextView)view.findViewById(R.id.three);
								txt_three.setVisibility(View.VISIBLE);
								final String name=list.get(count*4+i).get("alias").toString();
								int book=Integer.parseInt(list.get(count*4+i).get("allow_book").toString());
								if(book!=1){
									txt_three.setTextColor(Color.GRAY);
									txt_three.setEnabled(false);
								}else{
									txt_three.setTextColor(getResources().getColor(R.color.lightsalmon));
									txt_three.setBackgroundResource(R.drawable.anniu6_6_2);
								}
								txt_three.setText(name);
								txt_three.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyApplication.minprice=list_map.get(position).get("consumption_min").toString();
										MyApplication.table_type=list_map.get(position).get("title").toString();
										MyApplication.table_No=name;
										MyApplication.table_id=list.get(count*4+cell).get("seat_id").toString();
										getTime(list.get(count*4+cell).get("seat_id").toString(), holder.time);
									}
								});
							}
							
						}
						holder.table_num.addView(view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		/**
		 * Created when the adapter is constructed, which happens in initView after the activity
		 * exists, so the context is valid.
		 */
		LayoutInflater inflater = LayoutInflater.from(XuanZhuoAc.this);
		
		class Holder {
			public ImageView point_img;
			public TextView title;
			public TextView time;
			public TextView shop_min;
			public LinearLayout table_num;
		}
		
		/**
		 * Saves the seat id and date on MyApplication, then requests the mealtimes for that seat
		 * and data_str. The reply is handled by callBack_time.
		 */
		private void getTime(String seat_id,TextView txt){
			MyApplication.getInstance().table_id=seat_id;
			// Only one target view is kept. If a second seat is tapped before the dialog is
			// answered, the choice appears in the second seat's row.
			view=txt;
			XuanZhuoAc.this.showDialog(XuanZhuoAc.this, "数据加载中...");
			String sign=Utils.stringTomd5("StoreCate_DC_GetMealtimes"+Contants.MIYAO);
			LinkedHashMap<String, String> parmas=new LinkedHashMap<String, String>();
			parmas.put("app", "Store");
			parmas.put("class", "Cate_DC_GetMealtimes");
			parmas.put("sign", sign);
			parmas.put("store_id", XuanZhuoAc.this.getIntent().getStringExtra("id"));
			parmas.put("seat_id", seat_id);
			parmas.put("pre_day", data_str);
			// table_Date is set when the request is sent, while MyApplication.data_str is set only
			// after a successful reply.
			MyApplication.getInstance().table_Date=data_str;
			FastHttp.ajax(Contants.rul, parmas, callBack_time);
		}
		
		TextView view;
		/**
		 * Closes the progress dialog. On status "0" it fills list_time and mealtime_names from
		 * "data" and opens the choice dialog. Otherwise it shows the server's msg. A network
		 * failure leaves the screen unchanged.
		 */
		AjaxCallBack callBack_time = new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				endDialog();
				switch (response.getStatus()) {
				case 0:
					try {
						http_data=new JsonUtil().parseJsonFinal(response.getContentAsString());
						// status is compared as a string. A reply without status throws and is
						// only logged.
						if (http_data.get("status").equals("0")) {
							ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
							// If data is empty, list_time.get(0) below throws
							// IndexOutOfBoundsException. The catch logs it and no dialog is shown.
							mealtime_names=new String[list.size()];
							list_time.clear();

							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("mealtime_id", list.get(i).get("mealtime_id"));
								map.put("mealtime", list.get(i).get("mealtime"));
								list_time.add(map);
								// mealtime_names and list_time are filled in the same order, so the
								// dialog index 'which' selects the matching entry in list_time.
								mealtime_names[i]=(String) list.get(i).get("mealtime");
							}
							// The dialog opens with item 0 checked, so the first mealtime is
							// stored now. It counts as the choice if the user confirms without
							// tapping an item.
							MyApplication.time=list_time.get(0).get("mealtime").toString();
							MyApplication.data_str=data_str;
							System.out.println("type="+MyApplication.table_type+"///No="+MyApplication.table_No);
							bd=createAlertDlgBuilder();
							// Confirm does not read the checked item. It relies on
							// MyApplication.time, which the item listener updates on each tap.
							bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Only the store extras are forwarded. The seat, date and
									// mealtime reach the next screen through the MyApplication
									// fields set above.
									startActivity(new Intent(XuanZhuoAc.this, DianCaiAc_DC.class)
									.putExtra("id", XuanZhuoAc.this.getIntent().getStringExtra("id"))
									.putExtra("name", XuanZhuoAc.this.getIntent().getStringExtra("name"))
									.putExtra("add", XuanZhuoAc.this.getIntent().getStringExtra("add"))
									.putExtra("phone",XuanZhuoAc.this.getIntent().getStringExtra("phone")));
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							bd.setTitle("请选择预定时段");
							
							// which is the index in mealtime_names, and because both arrays were
							// filled in the same loop it is also the index in list_time. Tapping
							// an item shows the mealtime in the seat's row but does not close the
							// dialog.
							bd.setSingleChoiceItems(mealtime_names, 0, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The time view is hidden again whenever getView rebinds the
									// row, so the shown mealtime disappears after scrolling or a
									// data change.
									view.setVisibility(View.VISIBLE);
									view.setText(list_time.get(which).get("mealtime").toString());
									MyApplication.getInstance().time=list_time.get(which).get("mealtime").toString();
									System.out.println("which==="+which);
								}
							});
							bd.show();
						}else {
							Toast.makeText(XuanZhuoAc.this, http_data.get("msg").toString(),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Any non-zero transport status ends here with no message shown. endDialog has
				// already been called above.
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
		
		public AlertDialog.Builder createAlertDlgBuilder(){
			return new AlertDialog.Builder(XuanZhuoAc.this);
		}
	}
	
	/**
	 * Handles the seat reply. It parses with org.json directly and fills list_data with one map
	 * per category and one map per seat.
	 */
	AjaxCallBack callBack = new AjaxCallBack() {
		
		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			// The list is cleared before the status check, so a failed request or a non-zero
			// status leaves the screen empty rather than showing the previous day's seats.
			list_data.clear();
			adapter.notifyDataSetChanged();
			// Status 0 means the transport succeeded. The server's own "status" field is checked
			// separately inside.
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json=new JSONObject(response.getContentAsString());
					// The top-level fields and each seat's seat_id and alias are required. A
					// missing key throws, and the catch drops the remaining categories and shows
					// the ones read so far.
					if(json.getString("status").equals("0")){
						JSONArray array_all=json.getJSONArray("data");
						for(int i=0;i<array_all.length();i++){
							JSONObject json_obj=(JSONObject)array_all.get(i);
							HashMap<String, Object> map=new HashMap<String, Object>();
							map.put("category_id", json_obj.getString("category_id"));
							map.put("title", json_obj.getString("title"));
							map.put("consumption_min", json_obj.getString("consumption_min"));
							JSONArray array_obj=json_obj.getJSONArray("seats");
							List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
							for(int j=0;j<array_obj.length();j++){
								JSONObject json_obj2=(JSONObject)array_obj.get(j);
								HashMap<String, Object> map_obj=new HashMap<String, Object>();
								map_obj.put("seat_id", json_obj2.getString("seat_id"));
								map_obj.put("alias", json_obj2.getString("alias"));
								// A missing allow_book means bookable, stored as Integer 1. A
								// present one is stored as a string, and getView parses both.
								if(json_obj2.has("allow_book"))
									map_obj.put("allow_book",json_obj2.getString("allow_book"));
								else
									map_obj.put("allow_book",1);
								list.add(map_obj);
							}
							map.put("list", list);
							list_data.add(map);
						}
						// Called once after all categories are added, so the list redraws once. If
						// parsing stops early, no second refresh happens.
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(XuanZhuoAc.this, json.getString("msg").toString(), Toast.LENGTH_LONG).show();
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
	 * Runs on each resume and only logs. The seat list is not reloaded when the user returns from
	 * the next screen.
	 */
	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}
	
	/**
	 * Bound through Views, so only R.id.left is expected. Any other id is ignored.
	 */
	private void click(View view){
		switch (view.getId()) {
		case R.id.left:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Adds d days to the current time in the default time zone and formats it as yyyy-MM-dd.
	 * Calendar rolls over the month and year, so a d of 1 on the last day of a month gives the
	 * first day of the next month.
	 */
	private String getDate(int d){
		Date date=new Date();//取时间

		Calendar calendar = new GregorianCalendar();
	    calendar.setTime(date);
	    calendar.add(calendar.DATE,d);//把日期往后推d天,整数往后推,负数往前移动
	    date=calendar.getTime();   //这个时间就是日期往后推d天的结果 
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    String dateString = formatter.format(date);
	    return dateString;
	}
	
	/**
	 * Same shift as getDate, but formatted as MM-dd followed by a newline and the weekday name.
	 * Each call reads the current time again, so labels built just around midnight may mix two
	 * days.
	 */
	public static String getWeekOfDate(int d) {
		Date date = new Date();// 取时间
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, d);// 把日期往后推d天,整数往后推,负数往前移动
        date = calendar.getTime(); // 这个时间就是日期往后推d天的结果
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
	    String dateString = formatter.format(date);
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting one gives index 0 to
		// 6, so Sunday gives 0, the first name in weekDays.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return dateString+"\n" + weekDays[w];
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.today:
			data_str=getDate(0);
			break;
		case R.id.tomorry:
			data_str=getDate(1);
			break;
		case R.id.third:
			data_str=getDate(2);
			break;
		case R.id.fourth:
			data_str=getDate(3);
			break;
		case R.id.fiveth:
			data_str=getDate(4);
			break;
		case R.id.sixth:
			data_str=getDate(5);
			break;
		case R.id.seventh:
			data_str=getDate(6);
			break;
		default:
			break;
		}
		// Runs for every change, including an id not in the switch. In that case the seats are
		// fetched again for the unchanged data_str.
		getData();
	}
	
}
