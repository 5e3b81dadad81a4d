package com.myapp.hclife.adapter;

import android.content.Context;

/**
 * Distance ranges of the dine-in filter popup; same rows and highlight as PopAdapter_renjun.
 */
public class Dingc_PopAdapter extends PopAdapter_renjun {

	/**
	 * names gives one row each; selectedPosition -1 highlights no row.
	 */
	public Dingc_PopAdapter(Context c, String[] names, int selectedPosition) {
		super(c, names, selectedPosition);
	}
}
