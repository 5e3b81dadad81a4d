package com.myapp.hclife.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages for com.myapp.hclife.view.ViewPager: the caller's list of ready-made page views, one per
 * page, in order.
 */
public class MyPagerAdapter {
	private List<View> mListViews;

	public MyPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	public int getCount() {
		return mListViews.size();
	}

	public View getView(int position) {
		// Returns the caller's view itself, not a new one. position must be in 0..getCount()-1.
		return mListViews.get(position);
	}
}
