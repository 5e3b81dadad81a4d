/*
 * Binds dish rows with the name, price and an image resource id from maps keyed "name", "price"
 * and "img". Views are reused through a Holder stored in each view's tag. list_map starts as an
 * empty list, so getCount is 0 unless that list gets entries.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DianCai_Adapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	Context c;

	@Override
	public int getCount() {

		return list_map.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// A reused view brings its Holder back through its tag, so the three lookups below run
		// only when a view is first inflated.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// 把布局文件，View组建对象的实例化，
			holder = new Holder();

			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.item_diancai, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.name_txt = (TextView) convertView
					.findViewById(R.id.name_txt);
			holder.price_txt = (TextView) convertView
					.findViewById(R.id.price_txt);
		
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// 设置显示 通过view的holder对象，去访问组件，给组件去set 具体的数据信息
		try {


			// These setters run in order inside one try, so an exception at any line leaves every
			// later field showing what the reused view held before.
			holder.name_txt.setText(list_map.get(position).get("name").toString());// 名称
			holder.content_txt.setText(list_map.get(position).get("content").toString());// 简介
			holder.price_txt.setText(list_map.get(position).get("price").toString());
			holder.distance_txt.setText(list_map.get(position).get("distance").toString());// 距离
			// "img" must hold an Integer drawable id; any other type fails the cast and goes to
			// the catch.
			holder.img.setImageResource((Integer) list_map.get(position).get("img"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	class Holder {
		public TextView distance_txt;
		public TextView content_txt;
		public TextView name_txt;
		public TextView price_txt;
		public TextView jia;
		public TextView jian;
		public TextView count;
		public ImageView img;
		
	}

}
