/*
 * Fills one item_propertylist row per map, reading the keys title, memo, ctime, nums_support,
 * nums_comment and image. Each value is shown through toString with no formatting. The image URL
 * goes to the application's shared imageLoader with small-image options of 10. Views are looked up
 * once per inflated row and kept in a Holder tag, so recycled rows skip findViewById.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.hclife.MyApplication;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Property notice rows: image, title, summary (memo), date, and the support and comment counts.
 */
public class PropertyList_Adapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;

	public PropertyList_Adapter(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		// Held by reference, not copied, so rows the caller adds to this list appear the next time
		// the list redraws.
		this.list_map = list_map;
	}

	@Override
	public int getCount() {

		return list_map.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the row's map.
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
			convertView = inflater.inflate(R.layout.item_propertylist, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.fllow_num = (TextView) convertView.findViewById(R.id.fllow_num);
			holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// All fields are set in one try block in a fixed order. If a key is missing, the
		// NullPointerException skips every later setter, so a recycled row keeps its previous
		// item's values for those fields. The image is requested only when every text key is
		// present.
		try {
			holder.title.setText(list_map.get(position).get("title").toString());
			holder.content.setText(list_map.get(position).get("memo").toString());
			holder.time.setText(list_map.get(position).get("ctime").toString());
			holder.fllow_num.setText(list_map.get(position).get("nums_support").toString());
			holder.comment_num.setText(list_map.get(position).get("nums_comment").toString());
			// Comes last, so the image load never begins for a row whose text failed. The 10
			// passed to getSmallOptions is used as given.
			MyApplication.getInstance().imageLoader.displayImage(
					list_map.get(position).get("image").toString(),
					holder.img, MyApplication.app.getSmallOptions(10));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public ImageView img;
		public TextView title;
		public TextView content;
		public TextView time;
		public TextView fllow_num;
		public TextView comment_num;
	}

}
