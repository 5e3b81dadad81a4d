package com.myapp.hclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order rows: store, ordered items, total, date and status. In edit mode (flag) each row shows a
 * check box; map holds the ticks keyed by order_number, for deleting the ticked orders.
 */
public class MyOrder_Adapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	OnSelectedItemChangedd listener;
	/**
	 * true while the paid tab is shown.
	 */
	public boolean is_pay = false;
	/**
	 * Edit mode: rows show their check box.
	 */
	public boolean flag = false;
	/**
	 * order_number -> ticked.
	 */
	public Map<String, Boolean> map = new HashMap<String, Boolean>();

	public MyOrder_Adapter(Context c, List<HashMap<String, Object>> list_map, OnSelectedItemChangedd listener) {

		inflater = LayoutInflater.from(c);
		// The caller's list is kept, not copied. Call setlist() after refilling it so every
		// order_number starts with an unticked entry.
		this.list_map = list_map;
		this.listener = listener;
	}

	/**
	 * Starts the ticks again for the rows just loaded: every order unticked.
	 */
	public void setlist() {
		map.clear();
		for (int i = 0; i < list_map.size(); i++) {
			// A row without "order_number" throws here. Two rows with the same number share one
			// tick.
			map.put(list_map.get(i).get("order_number").toString(), false);
		}
	}

	@Override
	public int getCount() {

		return list_map.size();
	}

	@Override
	public Object getItem(int position) {

		// Gives the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// 把布局文件，View组建对象的实例化，
			holder = new Holder();

			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.item_order, null);
			holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.miaoshu_ly = (LinearLayout) convertView.findViewById(R.id.miaoshu_ly);
			holder.ms_txt = (TextView) convertView.findViewById(R.id.ms_txt);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status_txt = (TextView) convertView.findViewById(R.id.status_txt);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// A missing key throws into the catch below. The fields after it then keep what the
		// recycled row last showed.
		try {
			// Ticks are keyed by order number, not by position.
			final String order_number = list_map.get(position).get("order_number").toString();
			holder.check_box.setVisibility(flag ? View.VISIBLE : View.GONE);
			// An order missing from map, for example before setlist(), shows unticked instead of
			// failing on a null Boolean.
			holder.check_box.setChecked(Boolean.TRUE.equals(map.get(order_number)));
			// The listener is set again on every bind, so a recycled box writes the tick for the
			// order it shows now, not the one it showed before.
			holder.check_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					map.put(order_number, ((CheckBox) v).isChecked());
					listener.selectedItemChange(position);
				}
			});

			holder.store_name.setText(list_map.get(position).get("store_name").toString());
			holder.price.setText("￥" + list_map.get(position).get("total_amount").toString());
			holder.time.setText(list_map.get(position).get("ctime").toString());
			// The unpaid tab always says unpaid. On the paid tab, is_comment "1" means reviewed
			// and anything else means waiting for a review.
			if (!is_pay) {
				holder.status_txt.setText("未付款");
			} else if ("1".equals(list_map.get(position).get("is_comment"))) {
				holder.status_txt.setText("已评价");
			} else {
				holder.status_txt.setText("待评价");
			}

			// "list" is absent for an order without items.
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) list_map.get(position).get("list");
			if (items != null && items.size() > 0) {
				// One line per item, e.g. "宫保鸡丁 x2".
				String ms = "";
				for (int i = 0; i < items.size(); i++) {
					ms += (i > 0 ? "\n" : "") + items.get(i).get("title") + " x" + items.get(i).get("quantity");
				}
				holder.ms_txt.setText(ms);
				holder.miaoshu_ly.setVisibility(View.VISIBLE);
			} else {
				holder.miaoshu_ly.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public CheckBox check_box;
		public TextView store_name;
		public LinearLayout miaoshu_ly;
		public TextView ms_txt;
		public TextView price;
		public TextView time;
		public TextView status_txt;
	}

	/**
	 * Told the position of a row whose tick changed.
	 */
	public interface OnSelectedItemChangedd {
		void selectedItemChange(int position);
	}
}
