/*
 * Confirms a table booking with pre-ordered dishes. init shows the store from the intent, the
 * date, time and table held in MyApplication, and the dishes passed in "order" with their total.
 * toOrder posts all of this with the remark. On success the callback opens MyOrderAc with ding "1"
 * and closes this screen. Going back instead returns the same dish list and total with RESULT_OK,
 * so the dish picker keeps its selection.
 */
package com.myapp.hclife.activity.diancan;

import android.content.Intent;
import android.view.View;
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
import com.myapp.hclife.activity.my.MyOrderAc;
import com.myapp.hclife.entity.Product;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.OrderUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 订餐确认订单：XuanZhuoAc 选的桌位、日期、时段（存在 MyApplication 里）和 DianCaiAc_DC 点的菜，
 * 下单后进入我的订单（未付款）
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_order_dingcan)
public class Order_DC extends BaseActivity {
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static TextView pay;	//提交订单
	}
	@InjectView
	TextView left_btn, left_txt;
	@InjectView
	TextView label, add, time, pop_mun, price;	//店铺名，地址电话，预订时间，桌位，合计
	@InjectView
	LinearLayout ly;	//已点的菜
	@InjectView
	EditText beizhu;	//备注

	private ArrayList<Product> orderMaps;	//点的菜，返回时原样交回 DianCaiAc_DC
	private float sum_count;	//菜品总价

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("确认订单");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		label.setText(getIntent().getStringExtra("name"));
		add.setText("地址：" + getIntent().getStringExtra("add") + "\n电话：" + getIntent().getStringExtra("phone"));
		// table_Date is an instance field while time and the table fields are static. The display
		// reads them once at init, but toOrder reads them again when submitting.
		time.setText("预订时间：" + MyApplication.getInstance().table_Date + " " + MyApplication.time);
		pop_mun.setText("桌位：" + MyApplication.table_type + " " + MyApplication.table_No + "（最低消费￥"
				+ MyApplication.minprice + "）");

		// This is an unchecked cast, so the caller must put an ArrayList of Product under "order".
		orderMaps = (ArrayList<Product>) getIntent().getSerializableExtra("order");
		// OrderUtil.addRows fills ly from the list and returns the total. The same value is shown
		// below and handed back in back().
		sum_count = OrderUtil.addRows(ly, orderMaps);
		// The float is printed as is, e.g. 12.5 shows as ￥12.5.
		price.setText("共计：￥" + sum_count);
	}

	private void toOrder() {
		showDialog(this, "提交中...");
		// The sign is the app value "Store" and the class value joined with Contants.MIYAO,
		// matching the two parameters below.
		String sign = Utils.stringTomd5("StoreCate_DC_AddOrder" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_AddOrder");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("store_id", getIntent().getStringExtra("id"));
		// The booking fields are read from the shared MyApplication state at submit time, so they
		// must still hold the choice made before this screen opened.
		parmas.put("pre_seat_id", MyApplication.table_id);
		parmas.put("pre_day", MyApplication.getInstance().table_Date);
		parmas.put("pre_mealtime", MyApplication.time);
		// OrderUtil.foods turns the dish list into the single string sent as foods.
		parmas.put("foods", OrderUtil.foods(orderMaps));
		parmas.put("remark", beizhu.getText().toString().trim());
		FastHttp.ajax(Contants.rul, parmas, callBack_order);
	}

	AjaxCallBack callBack_order = new AjaxCallBack() {
		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0")) {
						Toast.makeText(Order_DC.this, "预订成功", Toast.LENGTH_SHORT).show();
						// 订单未付款，到我的订单里查看；从那里返回时会关掉点菜、选桌和店铺详情
						startActivity(new Intent(Order_DC.this, MyOrderAc.class).putExtra("ding", "1"));
						finish();
					} else {
						Toast.makeText(Order_DC.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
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
	};

	/**
	 * 返回点菜：把点的菜和菜品总价交回 DianCaiAc_DC
	 */
	private void back() {
		// The list goes back unchanged with RESULT_OK, so the caller can restore its selection.
		// The total is sent as a float under "price".
		setResult(RESULT_OK, new Intent().putExtra("order", orderMaps).putExtra("price", sum_count));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The hardware back button takes the same path as the top-left button, so the result is
		// set either way.
		back();
	}

	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			back();
			break;
		case R.id.pay:
			toOrder();
			break;
		}
	}
}
