/*
 * Binds comment rows showing the nickname, time and body, a star rating parsed from "rank", and a
 * strip of thumbnail images. Tapping a thumbnail opens ImageActivity with that image's URL.
 * Thumbnails load through the shared ImageLoader, using options fetched once from MyApplication in
 * the constructor. Row views are reused through a Holder in each view's tag, but the thumbnail
 * strip is rebuilt on every bind.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.myapp.hclife.MyApplication;
import com.myapp.hclife.activity.ImageActivity;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Comment_Adapter extends BaseAdapter {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	 Context c;
	/**
	 * The list is stored by reference, so the caller's later changes show after
	 * notifyDataSetChanged. The context is also kept to inflate thumbnails and start
	 * ImageActivity.
	 */
	public Comment_Adapter(Context c,ArrayList<HashMap<String, Object>> list) {

		inflater = LayoutInflater.from(c);
		this.list_map=list;
		this.c=c;
		
		// Fetched once and shared by every thumbnail this adapter displays.
		options = MyApplication.app.getSmallOptions(10);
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
			convertView = inflater.inflate(R.layout.item_commentlist, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			holder.start_txt = (RatingBar) convertView.findViewById(R.id.start_txt);
			holder.ly_img = (LinearLayout) convertView.findViewById(R.id.ly_img);
			

			convertView.setTag(holder);
		}

		try {

			holder.name.setText(list_map.get(position).get("nickname").toString());// 名称
			holder.time.setText(list_map.get(position).get("ctime").toString());
			holder.comment.setText(list_map.get(position).get("body").toString());
		
			
		    // Cleared first so a recycled row does not keep the rating and thumbnails of its previous comment.
		    holder.start_txt.setRating(0);
		    holder.ly_img.removeAllViews();
		     // The rank text is parsed to a float, so "4.5" gives setRating(4.5f). A non-numeric
		     // value throws into the catch, leaving the cleared rating of 0 and no thumbnails.
		     Float num= Float.parseFloat(list_map.get(position).get("rank").toString());
		    holder.start_txt.setRating(num);
		    
		    // "img" is treated as a list of maps, each holding a URL under its own "img" key. An
		    // empty list prints as "[]", two characters, so the length check skips it before the
		    // cast. The size check is a second guard.
		    if(list_map.get(position).get("img").toString().length()>3&&((ArrayList<HashMap<String,String>>)list_map.get(position).get("img")).size()>0){
		    	int m=((ArrayList<HashMap<String,String>>)list_map.get(position).get("img")).size();
		    	for (int i = 0; i <m; i++) {
		    		// Each thumbnail inflates its own item_img view and is sized 160 by 140
		    		// pixels, with 10-pixel top and right margins.
		    		View view = LayoutInflater.from(c).inflate(R.layout.item_img, null);
		    		ImageView img = (ImageView) view.findViewById(R.id.img);
		    		LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
		    				160, 140);

		    		paras.setMargins(0, 10, 10, 0);
		    		img.setLayoutParams(paras);
		    		
		    		// The URL is stored as the view's tag so the click listener reads it from the
		    		// tapped view rather than from the row position.
		    		img.setTag(((ArrayList<HashMap<String,String>>)list_map.get(position).get("img")).get(i).get("img"));
					imageLoader.displayImage(((ArrayList<HashMap<String,String>>)list_map.get(position).get("img")).get(i).get("img"), img, options);
					
					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Log.e("cw", v.getTag().toString()+" img ");
							c.startActivity(new Intent(c,ImageActivity.class).putExtra("url", v.getTag().toString()));
						}
					});
					
					// The inflated wrapper view is added to the strip, with the ImageView inside
					// it.
					holder.ly_img.addView(view);
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	class Holder {
		public TextView name;
		public TextView time;
		public TextView comment;
		public RatingBar start_txt;
		public LinearLayout ly_img;
	}

}
