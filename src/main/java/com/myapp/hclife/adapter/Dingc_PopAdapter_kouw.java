package com.myapp.hclife.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Cuisine grid of the dine-in filter popup; same cells and mark as PopAdapter_kouw.
 */
public class Dingc_PopAdapter_kouw extends PopAdapter_kouw {

	/**
	 * Each map needs a "cuisine_name"; selectedPosition -1 marks no cell.
	 */
	public Dingc_PopAdapter_kouw(Context c, List<HashMap<String, Object>> list_map, int selectedPosition) {
		super(c, list_map, selectedPosition);
	}
}
