/*
 * Shows one row per string in names, written into the juli text. The row whose position equals
 * selectedPosition gets a gainsboro background and check_in text; every other row gets white and
 * black. Unlike PopAdapter_kouw, the highlight can move through setSelectedPosition. That method
 * does not redraw the list, so the caller must do so. Dingc_PopAdapter and PopAdapter_songfei use
 * this behavior unchanged.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.lanfu.R;

/**
 * Rows of a filter popup list (here the per-person price ranges); the row at selectedPosition is
 * highlighted.
 */
public class PopAdapter_renjun extends BaseAdapter {

	LayoutInflater inflater;
	Context c;
	private String[] names;
	/**
	 * The highlighted row; -1 means none.
	 */
	private int selectedPosition;

	public PopAdapter_renjun(Context c, String[] names, int selectedPosition) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		this.names = names;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Only stores the value, so rows already on screen keep their old look until the list redraws
	 * them. A value of -1, or any other position outside the array, clears the highlight.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// The array is held by reference, so its length at the moment the list asks decides the
		// row count.
		return names.length;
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
			holder = new Holder();
			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.dingc_fanwei_item, null);
			holder.colorlayout = (LinearLayout) convertView
					.findViewById(R.id.colorlayout);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			convertView.setTag(holder);
		}
		try {
			holder.juli.setText(names[position]);
			// Both branches set the look, because a recycled row keeps the look it last had.
			if (selectedPosition == position) {
				holder.colorlayout.setBackgroundResource(R.color.gainsboro);
				holder.juli.setTextColor(c.getResources().getColor(R.color.check_in));
			} else {
				holder.colorlayout.setBackgroundResource(R.color.white);
				holder.juli.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public LinearLayout colorlayout;
		public TextView juli;
	}
}
