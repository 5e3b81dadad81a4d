/*
 * Shows one store's details and links to its reservation, takeaway, phone and comment screens.
 * init reads the store id from the launching intent, attaches the comment adapter to the shared
 * list, then calls getDetails, which posts a signed request. callBack_Details parses the reply: it
 * appends comment rows to that list, fills the text views, and sets dc_flag and wm_flag. click
 * reads those flags and the displayed texts, so the reservation and takeaway entries do nothing
 * until a reply has set the flags.
 */
package com.myapp.hclife.activity.diancan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.myapp.hclife.activity.comment.CommentLilstAc;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
import com.myapp.hclife.activity.waimai.DianCaiAc;
import com.myapp.hclife.adapter.Comment_Adapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.MyListView;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description:店铺详情
 */
@InjectLayer(value = R.layout.activity_merchantdetails, parent = R.id.common)
public class Merchant_DetailsAc extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@InjectView
	ImageView product_img;
	@InjectView
	TextView name_txt, renjun_txt, worktime_txt, add_txt, distance_txt,
			comment_txt,name;
	@InjectView
	TextView left_txt, left_btn;
	@InjectView
	RatingBar ratingbar;
	@InjectView
	private MyListView listview;
	/**
	 * store_id comes from the "id" intent extra and is sent with the request and every forward
	 * navigation. The two fee strings stay empty until a successful reply fills them, and they are
	 * then passed on to DianCaiAc.
	 */
	private String store_id = "", consumption_min="",shipping_fee="";

	/**
	 * Rows shared with Comment_Adapter. Each row holds userid, id, body, rank, ctime and nickname,
	 * plus an "img" list of one-key maps. The callback appends rows here and never clears them.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@InjectInit
	void init() {
		// Publishes this activity through the static instance field declared below.
		instance = this;
		MyApplication.logger.s("子类的初始化");

		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("店铺详情");

		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");

		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		store_id = getIntent().getStringExtra("id");
		// The adapter must exist before getDetails runs, because the callback calls
		// notifyDataSetChanged on it.
		adapter_comment = new Comment_Adapter(this, list);
		listview.setAdapter(adapter_comment);
		listview.setOnItemClickListener(this);
		getDetails();
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * The injector binds these static views by field name and sends each one's clicks to click.
	 */
	@InjectAll(@InjectBinder(method = "click", listeners = { OnClick.class }))
	static class Views {
		static LinearLayout left;
		static RelativeLayout waimai_rl, dingc_rl,rl_phone,rl_comment;
		static TextView name_txt;
	}

	@InjectView
	TextView scroe_txt,phone_txt,jianjie;

	public static Merchant_DetailsAc instance;

	private Comment_Adapter adapter_comment;

	@InjectView
	ImageView dingc_img, waim_img;
	
	@InjectView
	TextView waim_txt,dingc_txt;

	private void getDetails() {
		// The signed text is the app value "Store" joined to the class value, then Contants.MIYAO;
		// its MD5 goes in as the sign parameter.
		String sign = Utils.stringTomd5("StoreCate_DC_GetStroeDetail"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_GetStroeDetail");
		parmas.put("sign", sign);
		parmas.put("longitude", MyApplication.getInstance().mLontitude);
		parmas.put("latitude", MyApplication.getInstance().mLatitude);
		parmas.put("store_id", store_id);
		// The dialog opened here is closed by the callback.
		showDialog(this, "数据加载中...");
		FastHttp.ajax(Contants.rul, parmas, callBack_Details);
	}

	AjaxCallBack callBack_Details = new AjaxCallBack() {
		// 用于显示店铺图片
		public ImageLoader imageLoader = MyApplication.getInstance().imageLoader;

		@Override
		public void callBack(ResponseEntity responseEntity) {
			// Closing the dialog first ensures it is dismissed for every response status; the
			// default branch closes it again.
			endDialog();
			switch (responseEntity.getStatus()) {
			case 0:
				try {
					String content = responseEntity.getContentAsString();
					JSONObject json = new JSONObject(content);
					// Two levels of status: only transport status 0 is parsed, and inside it only
					// a JSON status of "0" fills the screen. Any other JSON status shows the
					// server's msg as a toast.
					if (json.getString("status").equals("0")) {
						String data = json.getString("data");
						JSONObject json_all = new JSONObject(data);
						String info=json_all.getString("info");
						JSONObject json_info=new JSONObject(info);
						// The test is on the field's string length, so an empty string skips
						// parsing. An empty array "[]" (length 2) passes the test, and the loop
						// then runs zero times.
						if(json_all.getString("comments").length()>0){
							JSONArray array=json_all.getJSONArray("comments");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=(JSONObject) array.get(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("userid", obj.getString("userid"));//评论人id
								map.put("id", obj.getString("id"));
								map.put("body", obj.getString("body"));//内容
								map.put("rank", obj.getString("rank"));//分数
								map.put("ctime", obj.getString("ctime"));//评论时间
								map.put("nickname", obj.getString("nickname"));//昵称
								
								ArrayList<HashMap<String, Object>> list_img = new ArrayList<HashMap<String, Object>>();
								// The length > 1 test skips empty or one-character values before
								// getJSONArray is called. Every row still gets an "img" list, even
								// if it is empty.
								if(obj.getString("images").length()>1)
								{
									JSONArray array_img=obj.getJSONArray("images");
									for (int j = 0; j < array_img.length(); j++) {
										HashMap<String, Object> map_img = new HashMap<String, Object>();
										map_img.put("img", array_img.get(j).toString());
										list_img.add(map_img);
									}
								}
								map.put("img", list_img);//图片
								list.add(map);
							}
						}
						consumption_min=json_info.getString("consumption_min");//起送费
						shipping_fee=json_info.getString("shipping_fee");//配送费
						// One notify after all rows are appended, so the list redraws once.
						adapter_comment.notifyDataSetChanged();
						phone_txt.setText(json_info.getString("tel"));//电话 
						name.setText(json_info.getString("store_name"));//店铺名称
						renjun_txt.setText("人均：" + json_info.getString("avg_price")+"/人");//人均消费
						worktime_txt.setText("营业时间："
								+ json_info.getString("open_time"));//营业时间 
						add_txt.setText(json_info.getString("address"));//地址
						// If body is absent, getString throws; catching it here lets the remaining
						// fields still be set.
						try {
						jianjie.setText(json_info.getString("body"));//介绍 
						}catch (Exception e) {
							// 介绍可能缺失，忽略
						}
						
						try {
							// The distance is divided by 1000 and formatted with one decimal. For
							// example, "1560" becomes 1.56 and shows as "1.6km". Because "#.0" has
							// no required integer digit, "500" shows as ".5km". A parse failure
							// leaves the text unchanged.
							float f = Float.parseFloat(json_info.getString("distance").toString());
							DecimalFormat decimalFormat=new DecimalFormat("#.0"); //保留一位小数
							f/=1000;
							distance_txt.setText(String.valueOf(decimalFormat.format(f))+"km");//距离
							} catch (Exception e) {
							e.printStackTrace();
							}
					
						comment_txt.setText("查看评论("+ json_info.getString("comment_count")+")");//评论数
						// If avg_point is not numeric, the exception jumps to the outer catch. The
						// score, image and both flags are then skipped, so both entries stay
						// disabled.
						ratingbar.setRating(Float.parseFloat(json_info.getString("avg_point")));
						scroe_txt.setText(String.valueOf(json_info.getString("avg_point"))+"分");//分数
						imageLoader.displayImage(
								json_info.getString("image_default"), product_img,
								MyApplication.app.getSmallOptions(10));//logo
						
						//是否支持外卖 
						if(json_info.getString("is_waimai").equals("0")){
							// An is_waimai value of "0" greys the takeaway entry and clears
							// wm_flag; any other value enables it.
							waim_txt.setTextColor(Color.GRAY);
							waim_img.setBackgroundResource(R.drawable.waimaiicon);
							wm_flag=false;
						}else{
							waim_txt.setTextColor(Color.BLACK);
							waim_img.setBackgroundResource(R.drawable.waimaiicon2);
							wm_flag=true;
						}
						
						//是否支持订餐 
						if(json_info.getString("is_dingcan").equals("0")){
							// The same rule applies to is_dingcan and dc_flag. Both branches set
							// the same icon, so only the text colour and the flag differ.
							dingc_txt.setTextColor(Color.GRAY);
							dingc_img.setBackgroundResource(R.drawable.dingcanicon);
							dc_flag=false;
						}else{
							dingc_txt.setTextColor(Color.BLACK);
							dingc_img.setBackgroundResource(R.drawable.dingcanicon);
							dc_flag=true;
						}
						
					} else {
						Toast.makeText(Merchant_DetailsAc.this,
								json.getString("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A failure part-way through leaves the rows and fields filled so far in
					// place.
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
	 * Dispatches on the clicked view's id. Views injection routes clicks here.
	 */
	private void click(View v) {
		switch (v.getId()) {
		case R.id.rl_phone://电话
		{
			// The number is taken from the displayed text. ACTION_DIAL opens the dialer with the
			// number prefilled and does not place the call.
			Uri uri = Uri.parse("tel:" + phone_txt.getText().toString());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}
			break;
		case R.id.dingc_rl://订餐
			// When dc_flag is false, the click does nothing.
			if (dc_flag) {
				SharedPreferences preferences = getSharedPreferences(
						"defalse_add", MODE_PRIVATE);
				String default_add = preferences.getString("add", "");
			
				// A logged-in user goes to XuanZhuoAc with the store's name, id, address and phone
				// read from the screen. Anyone else is sent to LoginActivity with a toast.
				if(LoginUtils.isLogin()){
					startActivity(new Intent(this, XuanZhuoAc.class)
					.putExtra("name", name.getText().toString())
					.putExtra("id", store_id)
					.putExtra("add", add_txt.getText().toString())//地址
					.putExtra("phone", phone_txt.getText().toString())//电话
					.putExtra("name", name.getText().toString())//店铺名称
					.putExtra("id", store_id)
					.putExtra("store_name", name.getText().toString())//店铺名称
					);
				}else{
					
					startActivity(new Intent(Merchant_DetailsAc.this, LoginActivity.class));
					Toast.makeText(this, "请先登陆", Toast.LENGTH_LONG).show();
				}
				
			}

			break;
		case R.id.waimai_rl://外卖
			if (wm_flag) {
				SharedPreferences preferences = getSharedPreferences(
						"defalse_add", MODE_PRIVATE);
				String default_add = preferences.getString("add", "");
			
				// The saved address is read from preferences "defalse_add", key "add". If it is
				// non-empty, DianCaiAc opens with the minimum order and delivery fee from the
				// reply. If it is empty, a logged-out user goes to login and a logged-in user goes
				// to the address manager with type "2".
				if(default_add.length()>0){
					startActivity(new Intent(this, DianCaiAc.class)
					.putExtra("name", name.getText().toString())
					.putExtra("id", store_id)
					.putExtra("minpay", consumption_min)//起送费
					.putExtra("yunpay", shipping_fee)//配送费
					.putExtra("store_name", name.getText().toString())//店铺名称
					);
				}else{
					if(!LoginUtils.isLogin()){
						startActivity(new Intent(Merchant_DetailsAc.this,
								LoginActivity.class));
						Toast.makeText(this, "请先登陆", Toast.LENGTH_LONG).show();
						
					}else{
					startActivity(new Intent(this, MyAddMannger_Activity.class).putExtra("type", "2"));
					}
					
				}
				
			}
			
			break;
		case R.id.rl_comment://查看评论
			// The comment list is looked up by the same store id.
			startActivity(new Intent(this, CommentLilstAc.class).putExtra("id", store_id));
			
			break;
		case R.id.left://返回
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Both flags start false, so the reservation and takeaway entries are inert until the callback
	 * sets them.
	 */
	boolean dc_flag=false,wm_flag=false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
