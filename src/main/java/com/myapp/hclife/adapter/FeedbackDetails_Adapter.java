/*
 * Shows a feedback conversation in which each entry's "type" picks one of two layouts: "1" the
 * mine layout, "2" the others layout, and any other value falls back to mine. getItemViewType
 * reports that type to the list, so a reused view always matches the holder cast in getView.
 * Avatars load through ImageLoader with a rounded displayer and memory and disc caching, built
 * once in the constructor.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackDetails_Adapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	Context context;

	public FeedbackDetails_Adapter(Context c, List<HashMap<String, Object>> list_map) {
		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
		this.context = c;
		// Built once and shared by both layouts' avatar images.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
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
	public int getItemViewType(int position) {
		// Every entry needs a "type", or toString throws out of this method. Traces: "1" gives 1,
		// "2" gives 2, "3" gives 1.
		return list_map.get(position).get("type").toString().equals("1") ? 1 : list_map.get(position).get("type")
				.toString().equals("2") ? 2 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// view types are 1 and 2, so the count must cover index 2
		return 3;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The list passes back only a convertView made for the same type, so the tag cast below
		// matches the holder that view was given.
		int type = getItemViewType(position);
		// 第一次加载条目时 convertView == null , 不是第一次加载 convertView不为空
		Holder_mine holder_mine = null;
		Holder_others holder_others = null;
		if (convertView != null) {
			if (type == 1)
				holder_mine = (Holder_mine) convertView.getTag();
			else
				holder_others = (Holder_others) convertView.getTag();

		} else {
			// 把布局文件，View组建对象的实例化，
			if (type == 1) {
				holder_mine = new Holder_mine();
				// View布局的组建对象的实例化。
				convertView = inflater.inflate(R.layout.item_feedbackdetails_mine, null);
				holder_mine.body = (TextView) convertView.findViewById(R.id.body);
				holder_mine.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder_mine.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder_mine);
			} else {
				holder_others = new Holder_others();
				// View布局的组建对象的实例化。
				convertView = inflater.inflate(R.layout.item_feedbackdetails_others, null);
				holder_others.body = (TextView) convertView.findViewById(R.id.body);
				holder_others.time = (TextView) convertView.findViewById(R.id.time);
				holder_others.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				convertView.setTag(holder_others);
			}
		}

		// Both branches bind the same keys, "body", "ctime" and "avatar", and only the layout
		// differs. There is no catch here, so a missing body or ctime throws out of getView.
		if (type == 1) {// 我的
			holder_mine.body.setText(list_map.get(position).get("body").toString());// 名称
			holder_mine.time.setText(list_map.get(position).get("ctime").toString());
			imageLoader.displayImage((String) list_map.get(position).get("avatar"), holder_mine.head_img, options);	
		} else {// 他人反馈

			holder_others.body.setText(list_map.get(position).get("body").toString());// 名称
			holder_others.time.setText(list_map.get(position).get("ctime").toString());
			imageLoader.displayImage((String) list_map.get(position).get("avatar"), holder_others.head_img, options);	
		}

		return convertView;
	}

	class Holder_mine {
		public TextView body;
		public TextView time;
		ImageView head_img;
	}

	class Holder_others {
		public TextView body;
		public TextView time;
		ImageView head_img;
	}

}
