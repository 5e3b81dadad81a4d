/*
 * Adds order rows to a LinearLayout and builds the foods order parameter from a list of Product.
 */
package com.myapp.hclife.utils;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.hclife.entity.Product;

import java.util.List;

/**
 * 确认订单、订单详情里的菜品行，和下单时的 foods 参数
 */
public class OrderUtil {

	/**
	 * 一行菜品：菜名、份数、金额
	 */
	public static void addRow(LinearLayout ly, String name, String count, String money) {
		LinearLayout row = new LinearLayout(ly.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(20, 15, 20, 15);
		TextView name_ = new TextView(ly.getContext());
		name_.setText(name);
		// Width 0 lets the weights divide the row, so weights of 2, 1 and 1 give the name half the
		// width and the count and amount a quarter each.
		row.addView(name_, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		TextView count_ = new TextView(ly.getContext());
		count_.setText(count);
		row.addView(count_, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView money_ = new TextView(ly.getContext());
		money_.setText(money);
		row.addView(money_, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ly.addView(row);
	}

	/**
	 * 点的菜一行一个（小计），返回菜品总价（两位小数）
	 */
	public static float addRows(LinearLayout ly, List<Product> orderMaps) {
		float sum = 0;
		for (Product p : orderMaps) {
			// Float.parseFloat throws on an empty or non-numeric price. The loop then stops,
			// leaving the rows it already added.
			float c = Float.parseFloat(p.getPrice()) * p.getSum_count();
			sum += c;
			addRow(ly, p.getName(), "x" + p.getSum_count(), "￥" + Math.round(c * 100) / (float) 100);
		}
		// Rounds to two decimals by scaling: a sum of 12.345 becomes round(1234.5) = 1235, which
		// is 12.35. The total is rounded from unrounded subtotals, so it can differ from the sum
		// of the shown row amounts.
		return Math.round(sum * 100) / (float) 100;
	}

	/**
	 * 下单参数 foods："food_id:count,food_id:count"
	 */
	public static String foods(List<Product> orderMaps) {
		String foods = "";
		for (int i = 0; i < orderMaps.size(); i++) {
			if (i > 0) {
				foods += ",";
			}
			// For example, ids 5 and 8 with counts 2 and 1 give "5:2,8:1", and an empty list gives
			// "".
			foods += orderMaps.get(i).getId() + ":" + orderMaps.get(i).getSum_count();
		}
		return foods;
	}
}
