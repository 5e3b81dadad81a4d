/*
 * Lists feedback entries with their body text, time and a status label, reusing views through a
 * Holder. The label shows only when "status_name" is non-empty. Its text and colour then come from
 * "status": "0" gives 待处理 in dark orange, "1" gives 已解决 in gray, and "2" gives 处理中 in dark orange.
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

public class Feedback_Adapter extends BaseAdapter {
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();

	LayoutInflater inflater;
	Context c;
	/**
	 * The context is kept to read the status colours from resources.
	 */
	public Feedback_Adapter(Context c, List<HashMap<String, Object>> list_map) {

		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
		this.c=c;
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

		// A reused view brings its Holder back through its tag, so the three lookups run only on
		// first inflation.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// 把布局文件，View组建对象的实例化，
			holder = new Holder();

			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.item_feedback, null);
			holder.title_txt = (TextView) convertView
					.findViewById(R.id.title_txt);
			holder.date_txt = (TextView) convertView
					.findViewById(R.id.date_txt);
			holder.status_txt = (TextView) convertView
					.findViewById(R.id.status_txt);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// 设置显示 通过view的holder对象，去访问组件，给组件去set 具体的数据信息
		try {


			// status_name only gates visibility; the label text comes from "status", compared as a
			// String. Any other status value leaves the text and colour the reused view showed
			// before.
			if(list_map.get(position).get("status_name")!=null&&list_map.get(position).get("status_name").toString().length()>0){
				holder.status_txt.setVisibility(View.VISIBLE);
				if(list_map.get(position).get("status").equals("0")){
					holder.status_txt.setText("待处理");
					holder.status_txt.setTextColor(c.getResources().getColor(R.color.darkorange));
					
				}else if(list_map.get(position).get("status").equals("1")){
					holder.status_txt.setText("已解决");
					holder.status_txt.setTextColor(c.getResources().getColor(R.color.gray));
					
					
					
				}else if(list_map.get(position).get("status").equals("2")){
					holder.status_txt.setText("处理中");
					holder.status_txt.setTextColor(c.getResources().getColor(R.color.darkorange));
				}
				
			}else{
				// A recycled row that showed a status hides it again, as the layout has it.
				holder.status_txt.setVisibility(View.GONE);
			}
			
			
			// These lines come after the status block inside the same try, so if that block
			// throws, this row keeps its previous title and date.
			holder.title_txt.setText(list_map.get(position).get("body").toString());// 名称
			holder.date_txt.setText(list_map.get(position).get("ctime").toString());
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
