/*
 * Binds store rows with name, address, category, company, an image, support and against counts,
 * and a check-in button whose state follows "is_resident". The support and against areas both use
 * the one click listener passed in by the caller. Each area carries the row's store_id as its tag,
 * so that listener can find the store. Tapping the enabled check-in button starts CheckIn_Ac with
 * the store_id. Views are reused through a Holder in each view's tag.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.hclife.MyApplication;
import com.myapp.hclife.activity.community.CheckIn_Ac;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Community_Adapter extends BaseAdapter {

	View.OnClickListener listener;
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	
	LayoutInflater inflater;
	Context context;

	/**
	 * The listener is shared by every row's support and against areas. The context is kept for
	 * colours, drawables and starting CheckIn_Ac.
	 */
	public Community_Adapter(Context c, List<HashMap<String, Object>> list_map,View.OnClickListener listener) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
		this.listener=listener;

		this.context=c;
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
			convertView = inflater.inflate(R.layout.item_community, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.name_txt = (TextView) convertView
					.findViewById(R.id.name_txt);
			holder.add_txt = (TextView) convertView
					.findViewById(R.id.add_txt);
			holder.type_txt = (TextView) convertView
					.findViewById(R.id.type_txt);
			
			holder.company_txt = (TextView) convertView
					.findViewById(R.id.company_txt);
			holder.check_in = (TextView) convertView
					.findViewById(R.id.check_in);
			holder.good_num = (TextView) convertView
					.findViewById(R.id.good_num);
			holder.bad_num = (TextView) convertView
					.findViewById(R.id.bad_num);
			holder.good_ly = (LinearLayout) convertView
					.findViewById(R.id.good_ly);
			holder.bad_ly = (LinearLayout) convertView
					.findViewById(R.id.bad_ly);

			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}

		try {

        
			holder.good_num.setText(list_map.get(position).get("nums_support").toString());
			holder.bad_num.setText(list_map.get(position).get("nums_against").toString());
		
			// The tag is the raw store_id object from the map, not a String conversion, so the
			// listener must cast it to match.
			holder.bad_ly.setOnClickListener(listener);
			holder.bad_ly.setTag(list_map.get(position).get("store_id"));
			
			holder.good_ly.setOnClickListener(listener);
			holder.good_ly.setTag(list_map.get(position).get("store_id"));
			
			
			// The values are compared as Strings. An Integer 0 or 1 matches neither branch, and
			// any other value leaves the button as the recycled view last showed it.
			if (list_map.get(position).get("is_resident").equals("0")) {
				holder.check_in.setText("我要入住");
				holder.check_in.setTextColor(context.getResources().getColor(R.color.check_in));
				holder.check_in.setBackgroundResource(R.drawable.in_ed);
				holder.check_in.setEnabled(true);
				holder.check_in.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener reads list_map at tap time with the captured position, so
						// it sends whatever store sits at that index when tapped.
						context.startActivity(new Intent(context,CheckIn_Ac.class).putExtra("store_id", list_map.get(position).get("store_id").toString()));
					}
				});
				
			} else if(list_map.get(position).get("is_resident").equals("1")){
				holder.check_in.setTextColor(context.getResources().getColor(R.color.checked));
				holder.check_in.setBackgroundResource(R.drawable.will_in);
				holder.check_in.setText("已入住");
				// Disabling stops the listener left from an earlier "0" binding of this reused
				// view from firing.
				holder.check_in.setEnabled(false);
			}


			holder.name_txt.setText(list_map.get(position).get("store_name").toString());// 名称
			holder.add_txt.setText(list_map.get(position).get("address").toString());
			holder.type_txt.setText(list_map.get(position).get("category_name").toString());
			holder.company_txt.setText(list_map.get(position).get("company_name").toString());

			// The display options are fetched from MyApplication on each bind rather than stored
			// in a field.
			MyApplication.getInstance().imageLoader.displayImage(
					list_map.get(position).get("image_default").toString(),
					holder.img, MyApplication.app.getSmallOptions(10));
		

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	class Holder {
		
		public ImageView img;
		public TextView name_txt;
		public TextView type_txt;
		public TextView add_txt;
		public TextView company_txt;
		public TextView check_in;
		public TextView good_num;
		public TextView bad_num;
		public LinearLayout bad_ly;
		public LinearLayout good_ly;
	}
}
