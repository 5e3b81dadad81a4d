/*
 * Lets the user pick dishes from one store's menu and passes the chosen ones to an order screen.
 * init reads the store extras from the intent, then getData sends a signed request; callBack_data
 * builds one radio button per category, each holding that category's Product list, and shows the
 * first category. The adapter's plus and minus buttons and the image dialog change each Product's
 * count, the shared running total sum_count and the orderMaps list, which click sends to
 * Order_WaiMAc. When that screen returns RESULT_OK, onActivityResult copies the returned counts
 * back onto matching products and rebuilds the category buttons.
 */
package com.myapp.hclife.activity.waimai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.android.pc.ioc.inject.InjectResume;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点菜Activity
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_diancai)
public class DianCaiAc extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Set to the current activity in init; being static, it keeps pointing at the last instance
	 * created.
	 */
	public static DianCaiAc instance;
	@InjectView
	RadioGroup rg;
	@InjectView
	ListView listview;
	/**
	 * The injector binds clicks on these views to click(View); left closes the screen and ok_btn
	 * opens the order screen.
	 */
	@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
	static class Views
	{
		static TextView name_txt;
		static TextView ok_btn;
		static LinearLayout left;
	}
	@InjectView
	TextView left_btn, left_txt, type, count;

	private DianCai_Adapter adapter_diancai;
	private Dialog dialog_;
	View view;
	private String tel;
	private String add;
	/**
	 * Parsed in init from string extras and passed on as minPay and waiPay; each stays 0 if its
	 * parse does not run or fails.
	 */
	private float minpay;
	private float yunpay;

	/**
	 * Runs the setup in order: header views, then the row listener, then the price limits, and
	 * only then the network load, which needs the intent's store id.
	 */
	@InjectInit
	void init()
	{
		instance = DianCaiAc.this;
		MyApplication.logger.s("子类的初始化");
		
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText(getIntent().getStringExtra("name"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		
		listview.setOnItemClickListener(this);
		try
		{
			// Both parses share one try, so a null or non-numeric minpay (Float.parseFloat throws
			// on either) also leaves yunpay at 0.
			minpay = Float.parseFloat(getIntent().getStringExtra("minpay"));
			yunpay = Float.parseFloat(getIntent().getStringExtra("yunpay"));
			Log.e("cw", "min " + minpay + " yunpay " + yunpay);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		getData();
	}

	/**
	 * The sign is made by Utils.stringTomd5 over the app value and class value joined together
	 * plus Contants.MIYAO. LinkedHashMap keeps the parameters in insertion order. The loading
	 * dialog shown here is closed by callBack_data.
	 */
	private void getData()
	{
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_DC_GetFoodCuisine" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_DC_GetFoodCuisine");
		parmas.put("sign", sign);
		parmas.put("store_id", getIntent().getStringExtra("id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	@InjectResume
	private void resume()
	{
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * 单击时触发
	 * 
	 * @param view
	 */
	private void click(View view)
	{
		switch (view.getId())
		{
		case R.id.left:
			finish();
			break;
		// Tapping ok with nothing ever added only shows a toast; otherwise zero-count entries are
		// pruned before the list is sent.
		case R.id.ok_btn:// 点餐btn
			if (orderMaps.size() == 0)
			{
				Toast.makeText(DianCaiAc.this, "选点什么吧", Toast.LENGTH_SHORT).show();
			} else
			{
				// Walks backwards so that a removal does not shift the next unchecked item into
				// the slot just visited; going forward over [A(0), B(0)] would skip B.
				for(int i=orderMaps.size()-1;i>=0;i--){
					if(orderMaps.get(i).getSum_count()==0){
						orderMaps.remove(i);
					}
				}
				Intent intent;
				// orderMaps travels as a Serializable ArrayList under "order", and tel is sent
				// under both "tel" and "phone". The result is read in onActivityResult by
				// resultCode alone.
				intent=new Intent(DianCaiAc.this, Order_WaiMAc.class).putExtra("order", orderMaps)
						.putExtra("tel", tel).putExtra("store_name", getIntent().getStringExtra("store_name"))
						.putExtra("store_id",getIntent().getStringExtra("id"))
						.putExtra("phone", tel).putExtra("add", add)
						.putExtra("minPay", minpay).putExtra("waiPay", yunpay);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One map per category with keys category_id, title and list, where list holds that category's
	 * Product objects in server order.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();// 菜品类别数据源
	/**
	 * Always one of the lists held in list_data, not a copy, so counts changed on screen are kept
	 * when switching categories.
	 */
	private ArrayList<Product> list_cai = new ArrayList<Product>();// 决定当前listview数据源(当前展示列表)，每次切换类别时有影响(包括类型和对应菜品)
	/**
	 * Running order total in yuan, rounded to cents after each change and shown in count.
	 */
	float sum_count = 0;
	/**
	 * Holds the same Product objects as the category lists; plus adds a product once and minus
	 * removes it when its count reaches 0.
	 */
	private ArrayList<Product> orderMaps = new ArrayList<Product>();// 生成订单的数据源，最终跳转页面信息都是从这里读的，当前订单项

	/**
	 * 数据回调
	 */
	AjaxCallBack callBack_data = new AjaxCallBack()
	{
		@Override
		public void callBack(ResponseEntity response)
		{
			// Only transport status 0 is parsed. The break inside the try leaves the switch, so
			// endDialog at the end runs on success, on failure and on a non-zero status.
			switch (response.getStatus())
			{
			case 0:
				try
				{
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0"))
					{
						JSONObject json_all = new JSONObject(json.getString("data"));
						// Phone and address come from the first store_info entry and are forwarded
						// to the order screen.
						tel = json_all.getJSONArray("store_info").getJSONObject(0).getString("tel");
						add = json_all.getJSONArray("store_info").getJSONObject(0).getString("address");
						JSONArray array_all = json_all.getJSONArray("categories");
						// The header shows the first category title; an empty categories array
						// makes get(0) throw, and the catch skips building the menu.
						type.setText(((JSONObject) array_all.get(0)).getString("title").toString());
						for (int i = 0; i < array_all.length(); i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							final JSONObject json_obj = (JSONObject) array_all.get(i);
							String cata = json_obj.getString("category_id");
							map.put("category_id", cata);
							map.put("title", json_obj.getString("title"));

							// The whole foods array is scanned once per category, keeping only the
							// foods whose category_id matches, so a food matching no category is
							// never shown.
							JSONArray array_cai = json_all.getJSONArray("foods");
							final List<Product> list = new ArrayList<Product>();
							for (int j = 0; j < array_cai.length(); j++)
							{
								JSONObject json_obj2 = (JSONObject) array_cai.get(j);
								// The category id is set on the new Product, since onActivityResult
								// matches returned items by getCategory_id() as well as getId().
								Product p_obj = new Product();
								if (cata.equals(json_obj2.getString("category_id")))
								{
									p_obj.setId(json_obj2.getString("food_id"));
									p_obj.setCategory_id(cata);
									p_obj.setName(json_obj2.getString("title"));
									p_obj.setPrice(json_obj2.getString("price"));
									p_obj.setMemo(json_obj2.getString("memo"));
									p_obj.setImg_url(json_obj2.getString("image_default"));
									p_obj.setBody(json_obj2.getString("body"));
									p_obj.setSum_count(0);
									list.add(p_obj);
								}
							}
							map.put("list", list);
							list_data.add(map);
							final RadioButton group_btn = (RadioButton) LayoutInflater.from(DianCaiAc.this).inflate(
									R.layout.radiobutton, null);
							// 使相同大小
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							group_btn.setLayoutParams(params);
							group_btn.setBackgroundResource(R.drawable.selector_caitype);
							group_btn.setText(list_data.get(i).get("title").toString());
							// Button ids are the category indexes, starting at 0.
							group_btn.setId(i);

							rg.addView(group_btn);
							if (i == 0)
							{
								group_btn.setChecked(true);
							}
							// The listener captures this category's list and JSON object, so a tap
							// swaps in that list and a new adapter.
							group_btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try
									{
										type.setText(json_obj.getString("title"));
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
									list_cai = (ArrayList<Product>) list;
									adapter_diancai = new DianCai_Adapter(DianCaiAc.this, list_cai);
									listview.setAdapter(adapter_diancai);
									adapter_diancai.notifyDataSetChanged();
								}
							});
						}
						// After the loop the first category is shown, matching the button checked
						// at i == 0.
						list_cai = (ArrayList<Product>) list_data.get(0).get("list");
						adapter_diancai = new DianCai_Adapter(DianCaiAc.this, list_cai);
						listview.setAdapter(adapter_diancai);
					} else
					{
						Toast.makeText(DianCaiAc.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
					break;
				} catch (Exception e)
				{
					e.printStackTrace();
					endDialog();
				}
			}
			endDialog();
		}
		@Override
		public boolean stop()
		{
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; requestCode is ignored. The category buttons are removed and
		// rebuilt with fresh listeners.
		switch (resultCode)
		{
		case RESULT_OK:
			rg.removeAllViews();
			final ArrayList <Product> maps = (ArrayList<Product>) data.getSerializableExtra("order");
			System.out.println(maps.size());
			// The total is taken from the returned "price" extra (0 if absent) instead of being
			// summed again.
			sum_count = data.getFloatExtra("price", 0);
			count.setText("共计：￥" + sum_count);
			for (int i = 0; i < list_data.size(); i++)
			{
				final HashMap<String, Object> map = list_data.get(i);
				final List<Product> list = (List<Product>) map.get("list");
				for(int j=0;j<list.size();j++){
					Product pro=list.get(j);
					// Every product is reset to 0 and then given the count of a returned item with
					// the same category id and id. For example, if the returned item has category
					// "3", id "17" and count 2, that dish shows 2 and all others show 0. orderMaps
					// holds these same objects, so it sees the new counts, and entries now at 0
					// are pruned on the next ok tap.
					pro.setSum_count(0);
					for(int m=0;m<maps.size();m++){
						// Products built by the loading callback carry their category id, so
						// a dish is matched by its category and its id.
						if(maps.get(m).getCategory_id().equals(pro.getCategory_id())
								&&maps.get(m).getId().equals(pro.getId()))
							pro.setSum_count(maps.get(m).getSum_count());
					}
				}
				final RadioButton group_btn = (RadioButton) LayoutInflater.from(DianCaiAc.this).inflate(
						R.layout.radiobutton, null);
				// 使相同大小
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				group_btn.setLayoutParams(params);
				group_btn.setBackgroundResource(R.drawable.selector_caitype);
				group_btn.setText(list_data.get(i).get("title").toString());
				group_btn.setId(i);

				rg.addView(group_btn);
				// The first category is checked and shown again, as after the first load.
				if (i == 0)
				{
					group_btn.setChecked(true);
					type.setText(map.get("title").toString());
					list_cai = (ArrayList<Product>) list;
					adapter_diancai = new DianCai_Adapter(DianCaiAc.this, list_cai);
					listview.setAdapter(adapter_diancai);
				}
				group_btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						type.setText(map.get("title").toString());
						list_cai = (ArrayList<Product>) list;
						adapter_diancai = new DianCai_Adapter(DianCaiAc.this, list_cai);
						listview.setAdapter(adapter_diancai);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * list_map is the category list itself, so count changes write straight into the products in
	 * list_data and orderMaps. getItem returns the position, not the Product.
	 */
	class DianCai_Adapter extends BaseAdapter
	{
		Context c;
		LayoutInflater inflater;
		private List<Product> list_map;

		public ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		public DianCai_Adapter(Context c, List<Product> list_map)
		{
			this.c = c;
			this.inflater = LayoutInflater.from(c);
			this.list_map = list_map;
			// Images are cached in memory and on disk, so a recycled row reloads its image without
			// fetching it again.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		}
		@Override
		public int getCount()
		{
			return list_map.size();
		}
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Row views are reused through the Holder tag. Listeners are set again on every bind
			// so that a recycled row acts on its current position.
			final Holder holder;
			if (convertView != null)
			{
				holder = (Holder) convertView.getTag();
			} else
			{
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
			holder.count.setText(list_map.get(position).getSum_count() + "");
			try
			{
				// 再次购买操作
				holder.jia.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Adds one to the count and the price to the total, then rounds to cents.
						// For example, 12.3 + 4.45 gives 16.75, times 100 gives 1675 after
						// Math.round, and dividing by 100 gives 16.75.
						int size = list_map.get(position).getSum_count();// 被点击的订单
						final Product p=list_map.get(position);
						holder.count.setText(++size + "");
						list_map.get(position).setSum_count(size);
						float c = Float.parseFloat(list_map.get(position).getPrice());
						sum_count += c;
						sum_count=Math.round(sum_count*100)/(float)100;
						count.setText("共计：￥" + sum_count);
						// 当不包括本次订单时，将其添加至最终订单中
						if (!orderMaps.contains(p))
						{
							orderMaps.add(list_map.get(position));
						}
						notifyDataSetChanged();
					}
				});
				holder.jian.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int size = list_map.get(position).getSum_count();
						final Product p=list_map.get(position);
						// The count and total drop only when the count is above 0, so the total
						// never goes lower because of a dish that was not chosen.
						if (size > 0)
						{
							list_map.get(position).setSum_count(--size);
							holder.count.setText(size + "");
							sum_count -= Float.parseFloat(list_map.get(position).getPrice());
							sum_count=Math.round(sum_count*100)/(float)100;
							count.setText("共计：￥" + sum_count);
							notifyDataSetChanged();
						}
						// Also runs when minus is tapped at 0, and removing an absent product
						// leaves the list unchanged.
						if(size==0){
							orderMaps.remove(p);
						}

					}
				});

				holder.name_txt.setText(list_map.get(position).getName());
				holder.price_txt.setText(list_map.get(position).getPrice());

				imageLoader.displayImage(list_map.get(position).getImg_url(), holder.img, options);
				holder.img.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens a detail dialog with the large image, memo, price, name and body.
						// dialog_ and view are activity fields, replaced on each open so the close
						// and add handlers reach the current dialog.
						dialog_ = new Dialog(DianCaiAc.this, R.style.dialog);
						view = getLayoutInflater().inflate(R.layout.dialog_img, null);
						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog_.dismiss();
							}
						});
						ImageView img = (ImageView) view.findViewById(R.id.img);
						// No options are passed here, so this image uses the loader's default
						// options instead of the caching ones.
						imageLoader.displayImage(list_map.get(position).getImg_url(), img);
						TextView content = (TextView) view.findViewById(R.id.content);
						content.setText("简介：" + list_map.get(position).getMemo());
						TextView add_txt = (TextView) view.findViewById(R.id.add_txt);
						add_txt.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Does the same as the plus button, then closes the dialog;
								// notifyDataSetChanged redraws the row under the dialog.
								int size = list_map.get(position).getSum_count();// 被点击的订单
								final Product p=list_map.get(position);
								holder.count.setText(++size + "");
								list_map.get(position).setSum_count(size);
								float c = Float.parseFloat(list_map.get(position).getPrice());
								sum_count += c;
								sum_count=Math.round(sum_count*100)/(float)100;
								count.setText("共计：￥" + sum_count);
								// 当不包括本次订单时，将其添加至最终订单中
								if (!orderMaps.contains(p))
								{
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
						body.setText("详情：" + list_map.get(position).getBody());

						dialog_.setContentView(view);
						dialog_.setCanceledOnTouchOutside(true);
						dialog_.show();
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}

		class Holder
		{
			public ImageView img;
			public TextView name_txt, jian, price_txt, jia, count;
		}
	}
	/**
	 * Row taps arrive here through the listener set in init and are ignored; each row's buttons
	 * and image handle input themselves.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
	}
}
