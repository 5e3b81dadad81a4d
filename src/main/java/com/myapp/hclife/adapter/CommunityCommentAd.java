/*
 * Adapts a list of comment maps to list rows in two layouts. It reuses recycled rows through a
 * Holder stored as the row's tag. Each row's text comes from the nickname, ctime, body and avatar
 * keys. The avatar loads through the shared image loader with small rounded options.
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

import java.util.HashMap;
import java.util.List;

/**
 * Comment/reply rows (avatar, nickname, time, body). Rows whose "is_author" is "true" (written by
 * the proposal's author) use the user layout; all others, and rows without the key, the community
 * layout.
 */
public class CommunityCommentAd extends BaseAdapter {
	protected List<HashMap<String, Object>> list_map;

	LayoutInflater inflater;

	public CommunityCommentAd(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
	}

	@Override
	public int getCount() {

		return list_map.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the row map. Callers that need the data must read list_map.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact string "true" selects type 1. A Boolean true or "TRUE" gives type 0.
		return "true".equals(list_map.get(position).get("is_author")) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the number of values getItemViewType can return, so that rows are
		// recycled only within the same layout.
		return 2;
	}

	/** 行布局：1 是作者自己的 */
	protected int rowLayout(int type) {
		return type == 1 ? R.layout.item_user_comment : R.layout.item_community_com;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// A recycled row already has the right layout, since the list hands back only rows of the
		// same view type.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// View布局的组建对象的实例化。
			convertView = inflater.inflate(rowLayout(getItemViewType(position)), null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}
		// A missing key throws on toString and stops filling this row. Fields not yet set keep the
		// recycled row's old values, and the exception is only printed.
		try {
			holder.name.setText(list_map.get(position).get("nickname").toString());
			holder.time.setText(list_map.get(position).get("ctime").toString());
			holder.content.setText(list_map.get(position).get("body").toString());
			// Radius 90 gives rounded avatar corners. Missing, empty or failed images show the
			// small default drawable.
			MyApplication.getInstance().imageLoader.displayImage(
					list_map.get(position).get("avatar").toString(), holder.head_img,
					MyApplication.getInstance().getSmallOptions(90));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public ImageView head_img;
		public TextView name;
		public TextView time;
		public TextView content;
	}
}
