/*
 * Shows one order's details, fetched by order number: store, contact, items, total, order time,
 * the booking time for table orders, and payment and review state. The request runs in the resume
 * hook, so the data reloads each time the screen comes back. The callback keeps order_id and the
 * store name for the review screen. The review button opens that screen and is shown only for paid
 * orders not yet reviewed.
 */
package com.myapp.hclife.activity.waimai;

import android.content.Intent;
import android.view.View;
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
import com.myapp.hclife.activity.comment.CommentAc;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.OrderUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 订单详情（extras: orderNum 订单号，order_type "1"订餐/"2"外卖）
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_dingdan_detail)
public class DingDanDetailAc extends BaseActivity {
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static TextView comment_txt;	//评价
	}
	@InjectView
	TextView left_btn, left_txt;
	@InjectView
	TextView store_name, phone, add_txt, sum, paystatus, time_txt, paytime, yuetime;
	@InjectView
	LinearLayout ly;	//订单里的菜

	/**
	 * The callback fills these, and click passes them to CommentAc. Both are empty until the first
	 * successful reply.
	 */
	private String order_id = "", store_name_str = "";

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("订单详情");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
	}

	// 每次回到这里都重新加载（评价之后评价按钮要消失）
	@InjectResume
	private void resume() {
		getData();
	}

	private void getData() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_GetOrderDetail" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_GetOrderDetail");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		// The order is looked up by the number from the intent together with the current user's
		// id.
		parmas.put("order_number", getIntent().getStringExtra("orderNum"));
		FastHttp.ajax(Contants.rul, parmas, callBack);
	}

	AjaxCallBack callBack = new AjaxCallBack() {
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					// parseJsonFinal yields nested maps and lists. The casts below expect data to
					// be an object and items a list.
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data.get("status").equals("0")) {// 请求成功
						HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("data");
						order_id = map.get("order_id").toString();
						store_name_str = map.get("store_name").toString();
						store_name.setText(store_name_str);
						phone.setText("电话：" + map.get("tel").toString());
						add_txt.setText("地址：" + map.get("address").toString());

						// The rows are cleared first because every resume reloads; without this,
						// item rows would pile up on each return.
						ly.removeAllViews();
						ArrayList<HashMap<String, Object>> list_item = (ArrayList<HashMap<String, Object>>) map.get("items");
						// A missing items key leaves the list empty instead of failing.
						if (list_item != null) {
							for (int i = 0; i < list_item.size(); i++) {
								// Each item becomes one row of title, "x" plus quantity, and "￥"
								// plus price, e.g. "x2" and "￥18".
								OrderUtil.addRow(ly, list_item.get(i).get("title").toString(),
										"x" + list_item.get(i).get("quantity").toString(),
										"￥" + list_item.get(i).get("price").toString());
							}
						}
						sum.setText("共计：￥" + map.get("total_amount").toString());
						time_txt.setText("下单时间：" + map.get("ctime").toString());

						// 订餐订单才有预订的日期、时段和桌位
						if ("1".equals(getIntent().getStringExtra("order_type"))) {
							// The type comes from the intent extra, not from the reply. An order
							// opened without order_type is treated as takeaway, and the line stays
							// hidden.
							yuetime.setVisibility(View.VISIBLE);
							yuetime.setText("预订时间：" + map.get("pre_day").toString() + " "
									+ map.get("pre_mealtime").toString() + "  " + map.get("pre_seat_name").toString());
						} else {
							yuetime.setVisibility(View.GONE);
						}

						// pay_status must be the string "1". Anything else, including a missing
						// key or a numeric value, counts as unpaid.
						boolean is_pay = "1".equals(map.get("pay_status"));
						if (!is_pay) {
							paystatus.setText("订单状态：未付款");
							paytime.setVisibility(View.GONE);
						} else {
							// is_comment "1" means already reviewed. Any other value shows the
							// order as awaiting review.
							paystatus.setText("订单状态：" + ("1".equals(map.get("is_comment")) ? "已评价" : "待评价"));
							paytime.setVisibility(View.VISIBLE);
							paytime.setText("付款时间：" + map.get("pay_time").toString());
						}
						// 已付款、还没评价的订单可以去评价
						if (is_pay && "0".equals(map.get("is_comment"))) {
							// The button needs is_comment to be exactly "0". For example,
							// pay_status "1" with no is_comment shows awaiting review in the
							// status but hides the button.
							Views.comment_txt.setVisibility(View.VISIBLE);
						} else {
							Views.comment_txt.setVisibility(View.GONE);
						}
					} else {
						// On a non-zero status, the earlier views keep their previous contents and
						// only the server's msg is shown.
						Toast.makeText(DingDanDetailAc.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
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

	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.comment_txt:
			// These come from the last successful load. The button is visible only after such a
			// load.
			startActivity(new Intent(DingDanDetailAc.this, CommentAc.class)
					.putExtra("store_name", store_name_str)
					.putExtra("order_id", order_id));
			break;
		}
	}
}
