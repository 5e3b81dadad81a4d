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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies of a repair/complaint ticket (avatar, nickname, time, body). Rows with user_group_id "1"
 * (the owner) use the user layout; the others (property staff, "3") the reply layout.
 */
public class ReplyListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;

	public ReplyListAdapter(Context c, List<HashMap<String, Object>> list_map) {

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
	public int getItemViewType(int position) {
		return "1".equals(list_map.get(position).get("user_group_id")) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// View布局的组建对象的实例化。
			convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.item_replylist_user
					: R.layout.item_replylist, null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}
		try {
			holder.name.setText(list_map.get(position).get("nickname").toString());
			holder.time.setText(list_map.get(position).get("ctime").toString());
			holder.content.setText(list_map.get(position).get("body").toString());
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
