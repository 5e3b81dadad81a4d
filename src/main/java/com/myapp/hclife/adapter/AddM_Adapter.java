/*
 * Builds list rows that show a name, phone and address from maps keyed "name", "phone" and "add",
 * and highlights the one row whose index equals selectedPosition. setSelectedPosition only stores
 * that index. getView reads the field on every bind, so the highlight changes once the list asks
 * for its rows again. Rows are reused through a Holder kept in each view's tag.
 */
package com.myapp.hclife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.List;

public class AddM_Adapter extends BaseAdapter {
	

	LayoutInflater inflater;
	private List<HashMap<String, Object>> list_map;
	/**
	 * -1 matches no row index, so no row is highlighted until a position is set.
	 */
	public int selectedPosition = -1;

	public AddM_Adapter(Context c, List<HashMap<String, Object>> list_map) {
		inflater = LayoutInflater.from(c);
		this.list_map = list_map;
	}

    public void setlist() {
    	
    }
    
    public void setSelectedPosition(int position) {  
		selectedPosition = position;  
	}  

	@Override
	public int getCount() {
		// 有多少各元素
		return list_map == null ? 0 : list_map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the row's map, so callers must index
		// list_map themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// 当前条目的id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder holder;

		// A recycled row already carries its Holder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// 把布局文件，View组建对象的实例化，
			holder = new Holder();

			// View布局的组建对象的实例化。
			convertView = inflater.inflate(R.layout.add_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.img);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.phone);
			holder.add = (TextView) convertView
					.findViewById(R.id.add);
			holder.ly = (RelativeLayout) convertView.findViewById(R.id.ly);
			// 把Holder对象保存到 convertView
			convertView.setTag(holder);
		}
		// 设置显示 通过view的holder对象，去访问组件，给组件去set 具体的数据信息
		try {

			// Both branches set every styled property, so a reused view that was highlighted goes
			// back to black text, no background and a hidden image. Example: with selectedPosition
			// 2, only row 2 gets white text and the add_itembg background.
			if (selectedPosition == position) {
				holder.ly.setBackgroundResource(R.drawable.add_itembg);
				holder.img.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.WHITE);
				holder.phone.setTextColor(Color.WHITE);
				holder.add.setTextColor(Color.WHITE);
			} 
			else{
				holder.ly.setBackgroundResource(0);
				holder.img.setVisibility(View.GONE);
				holder.name.setTextColor(Color.BLACK);
				holder.phone.setTextColor(Color.BLACK);
				holder.add.setTextColor(Color.BLACK);
			}
			   

			// A missing key makes toString throw; the catch logs it, and the row keeps the styling
			// already applied above.
			holder.name.setText(list_map.get(position).get("name").toString());
			holder.phone.setText(list_map.get(position).get("phone").toString());
			holder.add.setText(list_map.get(position).get("add").toString());
		

		} catch (Exception e) {
			e.printStackTrace();
		}


		return convertView;
		
		
	}

	class Holder {
		public ImageView img;
		public TextView name;
		public TextView phone;
		public TextView add;
		private RelativeLayout ly;
	}
}
