/*
 * Fills item_feedback rows from the maps in list_map, showing body in the title text and ctime in
 * the date text. Each row's views are found once and cached in a Holder tag, so recycled rows
 * reuse them. The status label depends only on status_name, so a proposal map needs just three
 * keys.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Proposal list rows on the feedback row layout: body, date and the server's "status_name" as the
 * status label (hidden when empty). Unlike Feedback_Adapter it needs no "status" code, which the
 * proposal list does not carry.
 */
public class ProposalAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;

	public ProposalAdapter(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder holder;

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.item_feedback, null);
			holder.title_txt = (TextView) convertView
					.findViewById(R.id.title_txt);
			holder.date_txt = (TextView) convertView
					.findViewById(R.id.date_txt);
			holder.status_txt = (TextView) convertView
					.findViewById(R.id.status_txt);
			convertView.setTag(holder);
		}
		try {
			// A missing body or ctime throws here and is caught. The status step below is then
			// skipped, so a recycled row keeps its previous label and visibility.
			holder.title_txt.setText(list_map.get(position).get("body").toString());// 名称
			holder.date_txt.setText(list_map.get(position).get("ctime").toString());
			// Read as Object and checked for null before toString, so a row without the key hides
			// its label instead of throwing. For example, an absent value or "" gives GONE, and
			// "done" gives VISIBLE with the text "done".
			Object status_name = list_map.get(position).get("status_name");
			// Both branches set visibility because a recycled row may still show or hide the label
			// from its previous item.
			if (status_name != null && status_name.toString().length() > 0) {
				holder.status_txt.setVisibility(View.VISIBLE);
				holder.status_txt.setText(status_name.toString());
			} else {
				holder.status_txt.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class Holder {
		public TextView title_txt;
		public TextView date_txt;
		public TextView status_txt;
	}

}
