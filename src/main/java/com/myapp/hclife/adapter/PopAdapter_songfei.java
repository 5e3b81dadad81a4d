package com.myapp.hclife.adapter;

import android.content.Context;

/**
 * Delivery-fee ranges of the takeaway filter popup; same rows and highlight as PopAdapter_renjun.
 */
public class PopAdapter_songfei extends PopAdapter_renjun {

	/**
	 * names gives one row each; selectedPosition -1 highlights no row.
	 */
	public PopAdapter_songfei(Context c, String[] names, int selectedPosition) {
		super(c, names, selectedPosition);
	}
}
