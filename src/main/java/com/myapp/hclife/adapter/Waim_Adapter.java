/*
 * Fills item_waimai rows from the maps in list_map. Labels are built by adding fixed Chinese text
 * around server values: sales, shipping_fee and consumption_min. The opening hours join
 * open_time_start and open_time_end with a hyphen. avg_point feeds both the score text and, parsed
 * as a float, the RatingBar. The store image goes through the application's shared imageLoader.
 * Each row's views are found once and cached in a Holder tag for recycling.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.myapp.hclife.MyApplication;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Takeaway store rows: image, name, star rating and score, sales, delivery fee, minimum order,
 * distance and opening hours.
 */
public class Waim_Adapter extends BaseAdapter {

	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;

	public Waim_Adapter(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
	}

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

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// 把布局文件，View组建对象的实例化，
			holder = new Holder();

			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.item_waimai, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.name_txt = (TextView) convertView
					.findViewById(R.id.name_txt);
			holder.start_txt = (RatingBar) convertView
					.findViewById(R.id.start_txt);
			holder.scroe_txt = (TextView) convertView
					.findViewById(R.id.scroe_txt);
			holder.xiaoliang_txt = (TextView) convertView
					.findViewById(R.id.xiaoliang_txt);
			holder.peisong_txt = (TextView) convertView
					.findViewById(R.id.peisong_txt);
			holder.min_peisong_txt = (TextView) convertView
					.findViewById(R.id.min_peisong_txt);
			holder.distance_txt = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.time_txt = (TextView) convertView
					.findViewById(R.id.time_txt);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// 设置显示 通过view的holder对象，去访问组件，给组件去set 具体的数据信息
		try {
			// The row's map is fetched once and used by every setter below.
			HashMap<String, Object> map = list_map.get(position);

			holder.name_txt.setText(map.get("store_name").toString());// 名称
			// A missing sales, shipping_fee or consumption_min throws from toString. That skips
			// every later setter, so the recycled row keeps its previous distance, hours, score,
			// image and rating.
			holder.xiaoliang_txt.setText("月售" + map.get("sales").toString() + "单");
			holder.peisong_txt.setText("配送费:￥" + map.get("shipping_fee").toString());
			holder.min_peisong_txt.setText("起送价:￥" + map.get("consumption_min").toString());
			// "distance" is absent when the server's value did not parse.
			holder.distance_txt.setText(map.get("distance") == null ? "" : map.get("distance").toString());
			// For example, "09:00" and "21:00" show as "09:00-21:00". A missing end throws, like
			// the other toString calls.
			holder.time_txt.setText(map.get("open_time_start").toString() + "-"
					+ map.get("open_time_end").toString());
			// Uses concatenation, not toString, so a missing avg_point shows "null分" rather than
			// throwing; the parse below then throws and is caught. For example, "4.5" shows "4.5分"
			// and later sets the rating to 4.5f.
			holder.scroe_txt.setText(map.get("avg_point") + "分");

			// Requested before the rating is parsed, so a row with a bad avg_point still loads its
			// image.
			MyApplication.getInstance().imageLoader.displayImage(
					map.get("image_url").toString(), holder.img,
					MyApplication.app.getSmallOptions(10));

			// Last, because an avg_point that is not a number throws here.
			holder.start_txt.setRating(Float.parseFloat(map.get("avg_point").toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public ImageView img;
		public TextView name_txt;
		public RatingBar start_txt;
		public TextView scroe_txt;
		public TextView xiaoliang_txt;
		public TextView peisong_txt;
		public TextView min_peisong_txt;
		public TextView distance_txt;
		public TextView time_txt;
	}

}
