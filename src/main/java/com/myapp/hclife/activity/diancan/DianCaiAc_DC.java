/*
 * Ordering-menu screen for one store: it fetches the store's dish categories and foods, shows one
 * RadioButton per category in rg, and lists the checked category's dishes through DianCai_Adapter.
 * Taps on a row's plus and minus views, or the add view in the image dialog, change that Product's
 * count in place, update sum_count and the count label, and add or drop the Product in orderMaps.
 * ok_btn discards zero-count entries and passes orderMaps to Order_DC for a result. On RESULT_OK
 * the returned order is copied back onto every category's products, and the category buttons are
 * rebuilt.
 */
package com.myapp.hclife.activity.diancan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.entity.Product;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点餐菜单界面
 */

@InjectLayer(parent = R.id.common, value = R.layout.activity_diancai)
public class DianCaiAc_DC extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set in init to the most recently created screen, so other code can reach it through the
	 * class.
	 */
	public static DianCaiAc_DC instance; // 全局单例
	/**
	 * The injection annotation routes clicks on these header views to click(View).
	 */
	@InjectAll({ @InjectBinder(method = "click", listeners = OnClick.class), })
	static class Views {
		static TextView name_txt;	//店铺名
		static LinearLayout left;
		static TextView ok_btn;
	}
	
	@InjectView
	ListView listview;
	@InjectView
	RadioGroup rg;
	@InjectView
	TextView type, count;	//菜的分类，总价
	/**
	 * Running total of selected prices, rounded to two decimals after each change; replaced by the
	 * "price" extra when Order_DC returns RESULT_OK.
	 */
	float sum_count = 0;
	@InjectView
	TextView left_btn, left_txt;

	private DianCai_Adapter adapter_diancai;
	/**
	 * One map per category with keys category_id, title and list (its List of Product); index i
	 * matches the RadioButton id i.
	 */
	private ArrayList<HashMap<String, Object>> list_data=new ArrayList<HashMap<String,Object>>();
	private ArrayList<Product> list_cai = new ArrayList<Product>();	//当前cate_id下的菜类
	/**
	 * Holds the same Product objects that the adapter lists, so a count changed in a row is
	 * already in the order; each entry is added once, on its first increment.
	 */
	private ArrayList<Product> orderMaps = new ArrayList<Product>();	//当前已选的菜类
	
	private Dialog dialog_;
	View view;	//菜品详情弹窗的布局
	String tel_str = "";
	String add_str = "";
	
	/**
	 * Sets up the header and the list click listener, then starts the request whose callback fills
	 * list_data and rg.
	 */
	@InjectInit
	void init() {
		instance = this;
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText(getIntent().getStringExtra("name"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		listview.setOnItemClickListener(this);
		
		getData();
	}
	
	/**
	 * 获取点菜列表
	 */
	private void getData(){
		showDialog(this, "数据加载中...");
		// The sign is the MD5 of the request's app and class names joined with Contants.MIYAO; the
		// LinkedHashMap sends the parameters in insertion order.
		String sign = Utils.stringTomd5("StoreCate_DC_GetFoodCuisine" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_GetFoodCuisine");
		parmas.put("sign", sign);
		parmas.put("store_id", getIntent().getStringExtra("id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}
	
	/**
	 * Success needs both a transport status of 0 and a JSON status of "0". The whole foods array
	 * is scanned once per category, keeping dishes whose category_id matches, so 3 categories and
	 * 20 foods make 60 checks.
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {
		public boolean stop() {
			return false;
		}

		public void callBack(ResponseEntity result) {
			endDialog();
			switch (result.getStatus()) { 
			case 0: // 返回成功
				try {
					JSONObject json = new JSONObject(
							result.getContentAsString());
					if (json.getString("status").equals("0")) {
						// 解析
						JSONObject json_all = new JSONObject(json.getString("data")); 
						JSONArray array_all = json_all.getJSONArray("categories");
						for (int i = 0; i < array_all.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							final JSONObject json_obj = (JSONObject) array_all.get(i);
							final String cata = json_obj.getString("category_id");
							map.put("category_id", cata);
							map.put("title",json_obj.getString("title"));
							//添加该分类下的菜肴
							JSONArray array_cai = json_all.getJSONArray("foods");  
							final List<Product> list = new ArrayList<Product>();
							for (int j = 0; j < array_cai.length(); j++) {
								JSONObject json_obj2 = (JSONObject) array_cai.get(j);
								Product p_obj = new Product();
								if (cata.equals(json_obj2.getString("category_id"))) { 
									p_obj.setCategory_id(cata);
									p_obj.setId(json_obj2.getString("food_id"));
									p_obj.setName(json_obj2.getString("title"));
									p_obj.setPrice(json_obj2.getString("price"));
									p_obj.setMemo(json_obj2.getString("memo"));
									p_obj.setImg_url(json_obj2.getString("image_default"));
									p_obj.setBody(json_obj2.getString("body"));
									p_obj.setSum_count(0);
									list.add(p_obj);
								} 
							}
							map.put("list",list);
							list_data.add(map);
							
							
							//添加分类
							RadioButton group_btn = (RadioButton) LayoutInflater.from(DianCaiAc_DC.this).inflate(R.layout.radiobutton, null);  
						    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
							group_btn.setLayoutParams(params);
							group_btn.setBackgroundResource(R.drawable.selector_caitype);//设置RadioButton的背景图片   
							group_btn.setText(list_data.get(i).get("title").toString());	//右侧菜单的名称
							// The id ties the button to index i of list_data.
							group_btn.setId(i);
							rg.addView(group_btn);
							// Only the first category starts checked; its dish list is bound after
							// the loop.
							if (i==0) {
								group_btn.setChecked(true);
								type.setText(json_obj.getString("title"));
							} 
							group_btn.setOnClickListener(new View.OnClickListener() { 
								@Override
								public void onClick(View v) {
									try {
										type.setText(json_obj.getString("title"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// list was created as an ArrayList, so this cast holds; each
									// button keeps its own category's list through the closure.
									list_cai=(ArrayList<Product>) list;
									adapter_diancai = new DianCai_Adapter(DianCaiAc_DC.this, list_cai);
									listview.setAdapter(adapter_diancai); 
									adapter_diancai.notifyDataSetChanged();
								} 
							});
						}
						// With an empty categories array, get(0) throws IndexOutOfBoundsException;
						// the catch below prints it, and the list stays without an adapter.
						list_cai=(ArrayList<Product>) list_data.get(0).get("list");
						adapter_diancai = new DianCai_Adapter(DianCaiAc_DC.this, list_cai);
						listview.setAdapter(adapter_diancai);
					} 
					else {
						// A non-"0" status shows the server's msg text instead of building the
						// menu.
						Toast.makeText(DianCaiAc_DC.this,json.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any other transport status only closes the loading dialog.
			default:
				endDialog();
				break;
			}
		}
	};

	/**
	 * 控件的点击事件
	 * 
	 * @param view
	 */
	private void click(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ok_btn:
			// With nothing selected only a toast is shown, and Order_DC is not opened.
			if (orderMaps.size() == 0) {
				Toast.makeText(DianCaiAc_DC.this, "选点什么吧", Toast.LENGTH_SHORT).show();
			}
			else{
				//清除数量是0的点菜
				for (int i = 0; i<orderMaps.size(); i++) { 
					// The i-- rechecks the element that shifted into slot i, so counts [2,0,0,1]
					// leave [2,1].
					if (orderMaps.get(i).getSum_count()==0){
						orderMaps.remove(i);
						i--;
					}
				}
				// Store name, id, address and phone are passed on from this screen's own intent,
				// with the order list as a serializable extra; request code 0.
				intent = new Intent(DianCaiAc_DC.this, Order_DC.class) 
						.putExtra("name", getIntent().getStringExtra("name"))
						.putExtra("order", orderMaps)		//订单点菜列表
						.putExtra("id", getIntent().getStringExtra("id")) 
						.putExtra("add", getIntent().getStringExtra("add"))
						.putExtra("phone", getIntent().getStringExtra("phone"));
				startActivityForResult(intent, 0); 
			}
			break;
		// Back closes the screen; this is the last case, so no break is needed.
		case R.id.left:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and then data is read without a null check.
		switch (resultCode) {
		case RESULT_OK:	//下订单之后返回的数据（点餐菜单，总价格）
			// All category buttons are removed here and recreated in the loop below, with fresh
			// ids and listeners.
			rg.removeAllViews();
			ArrayList<Product> maps = (ArrayList<Product>) data.getSerializableExtra("order");
			// The total from Order_DC replaces the local sum; the default is 0 if the extra is
			// absent.
			sum_count = data.getFloatExtra("price", 0);
			count.setText("共计：￥" + sum_count);
			System.out.println(maps.size());
			
			//把店铺的所有菜的数量改变
			for (int i = 0; i < list_data.size(); i++) {
				final HashMap<String, Object> map = list_data.get(i);
				final List<Product> list = (List<Product>) map.get("list");
				for (int j = 0; j < list.size(); j++) {
					Product pro = list.get(j);
					// Each product is reset to 0 and then takes the count of a returned entry that
					// matches both category_id and id; if Order_DC returns food 7 with count 3,
					// food 7 shows 3, and foods not returned stay at 0.
					pro.setSum_count(0);
					for (int m=0;m<maps.size();m++){
						if (maps.get(m).getCategory_id().equals(pro.getCategory_id())&&maps.get(m).getId().equals(pro.getId())){
							pro.setSum_count(maps.get(m).getSum_count());
						}
					}
					// A dish left at 0 leaves the selection, as a tap on jian does, so an emptied
					// order is not opened again.
					if (pro.getSum_count() == 0)
						orderMaps.remove(pro);
				}
				//添加分类
				RadioButton group_btn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);  
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
				group_btn.setLayoutParams(params);
				group_btn.setBackgroundResource(R.drawable.selector_caitype);//设置RadioButton的背景图片   
				group_btn.setText(list_data.get(i).get("title").toString());	//右侧菜单的名称
				group_btn.setId(i);
				rg.addView(group_btn);
				// As in the first load, only category 0 is checked and bound to the list; the
				// others are bound when their button is clicked.
				if (i==0) {
					group_btn.setChecked(true);
					type.setText(map.get("title").toString());
					// 绑定适配器
					list_cai = (ArrayList<Product>) list;
					adapter_diancai = new DianCai_Adapter(this, list_cai);
					listview.setAdapter(adapter_diancai);
				} 
				group_btn.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						type.setText(map.get("title").toString());
						list_cai=(ArrayList<Product>) list;
						adapter_diancai = new DianCai_Adapter(DianCaiAc_DC.this, list_cai);
						listview.setAdapter(adapter_diancai); 
					} 
				});
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Shows one category's products; the count buttons change those Product objects directly and
	 * update the activity's sum_count and orderMaps.
	 */
	class DianCai_Adapter extends BaseAdapter {
		Context c;
		LayoutInflater inflater;
		private List<Product> list_map;

		public DianCai_Adapter(Context c, List<Product> list_map) {
			this.c = c;
			inflater = LayoutInflater.from(c);
			this.list_map = list_map;

		}

		@Override
		public int getCount() {

			return list_map.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the Product; the code here reads products only through
			// list_map.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses a row's Holder from its tag; only new rows are inflated and their views
			// looked up.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_diancai, null);
				holder.img = (ImageView) convertView.findViewById(R.id.product_img);
				holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
				holder.jian = (TextView) convertView.findViewById(R.id.jian);
				holder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
				holder.jia = (TextView) convertView.findViewById(R.id.jia);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			holder.count.setText(list_map.get(position).getSum_count() + "");	//数量

			try {
	 
				// Listeners are reattached on every bind because a recycled row now stands for a
				// different position. holder is the one captured for this bind.
				holder.jia.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View arg0) {
						//数量
						int size=list_map.get(position).getSum_count();
						final Product p=list_map.get(position);
						size++;
						holder.count.setText(size+"" ); 
						list_map.get(position).setSum_count(size); 
						p.setSum_count(size);
						//总价
						float c=Float.parseFloat(list_map.get(position).getPrice());
						c=Math.round(c * 100.0F) / 100.0F;
						sum_count += c;
						sum_count = Math.round(sum_count * 100.0F) / 100.0F;
						count.setText("共计：￥" + sum_count);
						// The contains check keeps a product in orderMaps once, however often it
						// is incremented.
						if (!orderMaps.contains(p)){
							orderMaps.add(list_map.get(position));
						}
						notifyDataSetChanged();
					}
				});

				holder.jian.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View arg0) { 
						//数量
						int size=list_map.get(position).getSum_count();
						final Product p=list_map.get(position);
						// Only a positive count is decreased, so at 0 neither the count nor the
						// total changes.
						if (size > 0) {
							size--;
							list_map.get(position).setSum_count(size);
							p.setSum_count(size);
							holder.count.setText(size+""); 
							//总价
							float c=Float.parseFloat(list_map.get(position).getPrice());
							c=Math.round(c * 100.0F) / 100.0F;
							sum_count = sum_count - c;
							sum_count = Math.round(sum_count * 100.0F) / 100.0F;
							count.setText("共计：￥" + sum_count);
							notifyDataSetChanged();
						}
						// Reaching 0, or tapping minus at 0, removes the product from the
						// selection.
						if (size==0){
							orderMaps.remove(p);
						}
					}
				});

				holder.name_txt.setText(list_map.get(position).getName());
				holder.price_txt.setText(list_map.get(position).getPrice());
				ImageLoader.getInstance().displayImage(list_map.get(position).getImg_url(), holder.img);

				holder.img.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						// Each tap builds a new dialog and layout, replacing dialog_ and view; the
						// close view and a tap outside both dismiss it.
						dialog_ = new Dialog(DianCaiAc_DC.this, R.style.dialog);
						view = getLayoutInflater().inflate(R.layout.dialog_img, null);
						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								dialog_.dismiss();
							} 
						});
						ImageView img = (ImageView) view.findViewById(R.id.img);
						ImageLoader.getInstance().displayImage(list_map.get(position).getImg_url(), img);
						TextView content = (TextView) view.findViewById(R.id.content);
						content.setText("简介："+list_map.get(position).getMemo());
						TextView add_txt = (TextView) view.findViewById(R.id.add_txt);
						// Adds one as the plus view does, then closes the dialog;
						// notifyDataSetChanged redraws the list so the row shows the new count.
						add_txt.setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								//数量
								int size=list_map.get(position).getSum_count();
								final Product p=list_map.get(position);
								size++;
								holder.count.setText(size+""); 
								list_map.get(position).setSum_count(size); 
								//总价
								float c=Float.parseFloat(list_map.get(position).getPrice());
								sum_count += c;
								sum_count = Math.round(sum_count * 100.0F) / 100.0F;
								count.setText("共计：￥" + sum_count);
								
								if (!orderMaps.contains(p)){
									orderMaps.add(list_map.get(position));
								}
								dialog_.dismiss();
								notifyDataSetChanged();
							} 
						});
						TextView price = (TextView) view.findViewById(R.id.price);
						price.setText(list_map.get(position).getPrice());
						TextView name = (TextView) view.findViewById(R.id.name);
						name.setText(list_map.get(position).getName());
						TextView body = (TextView) view.findViewById(R.id.body);
						body.setText("详情："+list_map.get(position).getBody());
						
						dialog_.setContentView(view);
						dialog_.setCanceledOnTouchOutside(true);
						dialog_.show();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		} 
		/**
		 * Caches a row's child views so they are looked up only when the row is first inflated.
		 */
		class Holder {
			public ImageView img;		//菜图片
			public TextView name_txt;	//菜名
			public TextView price_txt;	//价格
			public TextView count;		//该菜的数量
			public TextView jian;		//购物车减
			public TextView jia;		//购物车加
		}
	}
	
}
