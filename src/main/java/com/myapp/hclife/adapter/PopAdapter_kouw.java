/*
 * Shows each map's "cuisine_name" as the text of one grid cell. The single cell whose position
 * equals the selectedPosition given at construction gets a visible image and the check_in text
 * color. The list is held by reference, not copied, so rows the caller changes appear on the next
 * redraw. This class has no setter for the mark, so the marked cell stays the one passed in.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Cuisine grid of a filter popup: one cell per "cuisine_name"; the cell at selectedPosition is
 * marked.
 */
public class PopAdapter_kouw extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	Context c;
	/**
	 * The marked cell; -1 means none.
	 */
	private int selectedPosition;

	/**
	 * selectedPosition is compared with every cell position, so a value outside 0..size-1, such as
	 * -1, leaves all cells unmarked.
	 */
	public PopAdapter_kouw(Context c, List<HashMap<String, Object>> list_map, int selectedPosition) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		this.list_map = list_map;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list_map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map, so callers must index their own list to
		// reach the data.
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
			holder = new Holder();
			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.dingc_kouwei_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		}
		// A missing "cuisine_name" throws NullPointerException here. It is caught, so a recycled
		// cell keeps the text and mark it last showed.
		try {
			holder.name.setText(list_map.get(position).get("cuisine_name").toString());
			// Both branches set visibility and color because a recycled cell keeps the look of the
			// cell it showed before.
			if (selectedPosition == position) {
				holder.imageview.setVisibility(View.VISIBLE);
				holder.name.setTextColor(c.getResources().getColor(R.color.check_in));
			} else {
				holder.imageview.setVisibility(View.GONE);
				holder.name.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public TextView name;
		public ImageView imageview;
	}
}
