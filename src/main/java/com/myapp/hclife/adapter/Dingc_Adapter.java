/*
 * Binds restaurant rows with the name, a "人均:￥" average price, a star rating and score text from
 * "avg_point", the address and distance, and an image. Images load through the ImageLoader that
 * MyApplication holds. Views are reused through a Holder in each view's tag.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dingc_Adapter extends BaseAdapter {

	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	/**
	 * Taken once in the constructor from MyApplication, so every row shares that loader.
	 */
	public ImageLoader imageLoader;

	/**
	 * The list is stored by reference, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public Dingc_Adapter(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
		imageLoader = MyApplication.getInstance().imageLoader;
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
			convertView = inflater.inflate(R.layout.item_dingc, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.name_txt = (TextView) convertView
					.findViewById(R.id.name_txt);
			holder.start_txt = (RatingBar) convertView
					.findViewById(R.id.start_txt);
			holder.avg_txt = (TextView) convertView
					.findViewById(R.id.avg_txt);
			holder.add_txt = (TextView) convertView
					.findViewById(R.id.add_txt);

			holder.distance_txt = (TextView) convertView
					.findViewById(R.id.distance_txt);
			holder.scroe_txt = (TextView) convertView.findViewById(R.id.scroe_txt);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// 设置显示 通过view的holder对象，去访问组件，给组件去set 具体的数据信息
		try {

			holder.avg_txt.setText("人均:￥" + list_map.get(position).get("avg_price").toString());// 均价
			holder.name_txt.setText(list_map.get(position).get("store_name").toString());// 名称
			// avg_point must be a numeric String. Another type fails the cast, and non-numeric
			// text fails parseFloat. Either way the catch prints the row position. Example: "4.5"
			// gives rating 4.5 and the text "4.5分".
			Float num = Float.parseFloat((String) list_map.get(position).get("avg_point"));
			holder.start_txt.setRating(num);
			holder.scroe_txt.setText(list_map.get(position).get("avg_point")+"分");
			holder.add_txt.setText(list_map.get(position).get("address").toString());
			holder.distance_txt.setText(list_map.get(position).get("distance").toString());

			// image_url is cast to String, so a non-String value fails here, after the text fields
			// are already set.
			imageLoader.displayImage((String) list_map.get(position).get("image_url"),
					holder.img, MyApplication.app.getSmallOptions(10));

		} catch (Exception e) {
			// Printing the position identifies which row's data failed to bind.
			System.out.println(position);
			e.printStackTrace();
			
		}
		
		
		return convertView;
	}

	class Holder {
		public TextView distance_txt;
		public TextView avg_txt;
		public TextView name_txt;
		public RatingBar start_txt;
		public TextView add_txt;
		public TextView scroe_txt;

		public ImageView img;
	}

}
