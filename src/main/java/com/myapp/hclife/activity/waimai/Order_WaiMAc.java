/*
 * Confirms a takeaway order. init shows the dishes passed in "order", the delivery fee and the
 * total with the fee. It then reads the saved default address and opens the address picker if none
 * is saved. Submitting requires an address and a dish total of at least the minimum order. toOrder
 * then posts the store, address id, dishes and remark, and on success the callback opens MyOrderAc
 * with ding "2". Leaving by back returns the unchanged dish list and the dish-only total to the
 * caller.
 */
package com.myapp.hclife.activity.waimai;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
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
 * 外卖确认订单：DianCaiAc 选好的菜、送餐地址、备注，下单后进入我的订单（未付款）
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_order_waimai)
public class Order_WaiMAc extends BaseActivity {
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static TextView add;	//送餐地址，点击选择
		static TextView pay;	//提交订单
	}
	@InjectView
	TextView left_btn, left_txt;
	@InjectView
	TextView label, peisong_txt, price;	//店铺名，配送费，合计
	@InjectView
	LinearLayout ly;	//已点的菜
	@InjectView
	EditText beizhu;	//备注

	private ArrayList<Product> orderMaps;	//点的菜，返回时原样交回 DianCaiAc
	private float minPay, waiPay;	//起送价，配送费
	private float sum_count;	//菜品总价（不含配送费）
	private String consignee_id = "";

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("确认订单");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		orderMaps = (ArrayList<Product>) getIntent().getSerializableExtra("order");
		// Both default to 0 when missing, which means no minimum order and no delivery fee.
		minPay = getIntent().getFloatExtra("minPay", 0);
		waiPay = getIntent().getFloatExtra("waiPay", 0);
		label.setText(getIntent().getStringExtra("store_name"));
		sum_count = OrderUtil.addRows(ly, orderMaps);
		peisong_txt.setText("配送费：￥" + waiPay);
		// This rounds to two decimals through hundredths. For example, dishes 23.456 plus fee 3
		// gives round(2645.6) = 2646, shown as 26.46, without a long float tail.
		price.setText("共计：￥" + Math.round((sum_count + waiPay) * 100) / (float) 100);

		// getAdd must run first, because the check below relies on the consignee_id it sets.
		getAdd();
		// 还没有默认送餐地址：先去选一个，回来后重新读取
		if (consignee_id.length() == 0) {
			toAdd();
		}
	}

	/**
	 * 读取默认送餐地址（MyAddMannger_Activity/AlterAddActivity 保存在 defalse_add 里）
	 */
	private void getAdd() {
		// An empty "add" value means no default is set, even if the other keys exist. In that case
		// consignee_id is reset to empty.
		SharedPreferences share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
		String add_str = share_add.getString("add", "");
		if (add_str.length() > 0) {
			consignee_id = share_add.getString("consignee_id", "");
			Views.add.setText(share_add.getString("name", "") + "  " + share_add.getString("phone", "") + "\n" + add_str);
		} else {
			consignee_id = "";
			Views.add.setText("请选择送餐地址");
		}
	}

	private void toAdd() {
		// Type "2" is passed to the address screen. Request code 1 marks the reply for
		// onActivityResult.
		startActivityForResult(new Intent(this, MyAddMannger_Activity.class).putExtra("type", "2"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preferences are reread on any result code, so both a new choice and a cancel refresh
		// the display from what is saved.
		if (requestCode == 1) {
			getAdd();
		}
	}

	private void toOrder() {
		showDialog(this, "提交中...");
		String sign = Utils.stringTomd5("StoreCate_WM_AddOrder" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_AddOrder");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("store_id", getIntent().getStringExtra("store_id"));
		// Only the address id is sent; the text shown in add is not.
		parmas.put("consignee_id", consignee_id);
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
						Toast.makeText(Order_WaiMAc.this, "下单成功", Toast.LENGTH_SHORT).show();
						// 订单未付款，到我的订单里查看；从那里返回时会关掉 DianCaiAc
						startActivity(new Intent(Order_WaiMAc.this, MyOrderAc.class).putExtra("ding", "2"));
						finish();
					} else {
						Toast.makeText(Order_WaiMAc.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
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
	 * 返回点菜：把点的菜和菜品总价交回 DianCaiAc
	 */
	private void back() {
		// sum_count excludes the delivery fee, so the caller gets back the dish total it started
		// from.
		setResult(RESULT_OK, new Intent().putExtra("order", orderMaps).putExtra("price", sum_count));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			back();
			break;
		case R.id.add:
			toAdd();
			break;
		case R.id.pay:
			// The checks run in order: address first, then the minimum, with the fee not counted
			// toward it. For example, minPay 20 with dishes 18.5 shows the minimum message even if
			// the fee would lift the total above 20.
			if (consignee_id.length() == 0) {
				Toast.makeText(Order_WaiMAc.this, "请选择送餐地址", Toast.LENGTH_SHORT).show();
			} else if (sum_count < minPay) {
				Toast.makeText(Order_WaiMAc.this, "未达到起送价￥" + minPay, Toast.LENGTH_SHORT).show();
			} else {
				toOrder();
			}
			break;
		}
	}
}
