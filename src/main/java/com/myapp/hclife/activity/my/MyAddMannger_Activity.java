/*
 * Lists the user's delivery addresses from the server, lets a tap make one the default and a long
 * press delete or edit one. getData reloads the list on every resume into list_map, which the
 * adapter shares; onItemClick writes the chosen address to the "defalse_add" preferences and then
 * calls setDefault; the delete path runs from dialog through dialog2 to deleteData and
 * callBack_delete. Each request sends app, class and a sign that is the MD5 of app plus class plus
 * Contants.MIYAO. Every callback overwrites http_data, and position_str carries the confirmed row
 * from dialog2 into deleteData and its callback.
 */
package com.myapp.hclife.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.myapp.hclife.adapter.AddM_Adapter;
import com.myapp.hclife.entity.SerializableMap;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明 管理送餐地址
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_add)
public class MyAddMannger_Activity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	@InjectView
	TextView left_txt,left_btn;
	/**
	 * Parsed body of the latest response; each callback replaces it, so it is only valid inside
	 * the callback that set it.
	 */
	private HashMap<String, Object> http_data;
	/**
	 * The adapter holds this same list instance, so each clear, add or remove here only shows
	 * after a notifyDataSetChanged call.
	 */
	private List<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();
	@InjectView
	ListView listview;
	AddM_Adapter adapter;
	/**
	 * Row chosen in the delete confirmation; set before deleteData runs, which reads it for the
	 * request and again in callBack_delete to remove the row.
	 */
	private int position_str = 0;
	// "1" stays on this screen after setting the default address, anything else closes it
	private String type = "1";

	@InjectInit
	void init(){
		// Replaces the default "1" with the caller's "type" extra.
		type = getIntent().getStringExtra("type");

		MyApplication.logger.s("子类的初始化");
		// Views fields are static and are filled by the @InjectAll binding on the nested class.
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("管理送餐地址");
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("添加");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		adapter = new AddM_Adapter(this, list_map);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(this);
		listview.setOnItemClickListener(this);
	}

	private void getData() {
		showDialog(this, "数据加载中...");
		// The sign for this request is the MD5 of "Store" + "Cate_WM_GetAddressList" +
		// Contants.MIYAO, the same app and class values sent below.
		String sign = Utils.stringTomd5("StoreCate_WM_GetAddressList"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_GetAddressList");
		parmas.put("sign", sign);
		parmas.put("user_id", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_add);
	}

	AjaxCallBack callBack_add = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			// The list is emptied before the status is checked, so a failed or unparsable response
			// leaves the screen with no addresses.
			list_map.clear();
			adapter.notifyDataSetChanged();
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					// A server status of the string "0" is taken as success; any other status
					// shows the server's msg.
					if (http_data.get("status").equals("0")) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");
						// Server keys are renamed as they are copied: address becomes add and
						// mobile becomes phone; the adapter and AlterAddActivity receive rows with
						// these names.
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> hs_data = new HashMap<String, Object>();

							hs_data.put("consignee_id",
									list.get(i).get("consignee_id"));
							hs_data.put("add", list.get(i).get("address"));
							hs_data.put("region_id",
									list.get(i).get("region_id"));
							hs_data.put("zipcode", list.get(i).get("zipcode"));
							hs_data.put("name", list.get(i).get("name"));
							hs_data.put("phone", list.get(i).get("mobile"));
							hs_data.put("is_default",list.get(i).get("is_default"));
							list_map.add(hs_data);
							// list_map was cleared above, so i is also the row index. If several
							// rows have is_default "1", the last one stays highlighted.
							if(list.get(i).get("is_default").equals("1")){
								adapter.setSelectedPosition(i);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyAddMannger_Activity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				endDialog();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}

	};

	/**
	 * Runs on every resume, so returning from NewAddActivity or AlterAddActivity reloads the list.
	 */
	@InjectResume
	private void resume(){
		System.out.println("activity生命周期会走这里哦");
		getData();
	}

	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.right_txt:
			Intent intent = new Intent(MyAddMannger_Activity.this,
					NewAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
	static class Views {
		static LinearLayout left;
		static TextView name_txt, right_txt;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Only the highlighted row (the default, as loaded or as last tapped) sets is_defauldsadd
		// to true, so editing it also updates the stored default address.
		if (position == adapter.selectedPosition) {
			MyApplication.getInstance().is_defauldsadd = true;
		} else {
			MyApplication.getInstance().is_defauldsadd = false;
		}
		dialog(position);
		return false;
	}

	/**
	 * Second step of deleting; only the confirm button stores the row and sends the request, and
	 * cancel just closes.
	 */
	protected void dialog2(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								position_str = position;
								deleteData();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Action chooser for a long-pressed row: the positive button opens the delete confirmation,
	 * and the negative button sends the row's map, wrapped in a SerializableMap under "map", to
	 * AlterAddActivity.
	 */
	protected void dialog(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("请选择您的操作")
				.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog2(position);
								dialog.dismiss();
							}
						})
				.setNegativeButton("修改",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Map<String, Object> map = list_map
										.get(position);
								SerializableMap tmpmap = new SerializableMap();
								tmpmap.setMap(map);
								Bundle bundle = new Bundle();
								bundle.putSerializable("map", tmpmap);
								startActivity(new Intent(
										MyAddMannger_Activity.this,
										AlterAddActivity.class)
										.putExtras(bundle));
								dialog.dismiss();
							}
						}).show();
	}

	private void deleteData() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_WM_DelAddress"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_DelAddress");
		parmas.put("sign", sign);
		// This request sends the user as "userid", while getData sends "user_id".
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("consignee_id", list_map.get(position_str).get("consignee_id").toString());
		FastHttp.ajax(Contants.rul, parmas, callBack_delete);

	}

	AjaxCallBack callBack_delete = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response
							.getContentAsString());
					// Stays null when the server reports failure; String.equals(null) is false, so
					// in that case only an empty list blanks the default.
					String deleted_id = null;
					if (http_data.get("status").equals("0")) {
						// The row is removed only when the status is "0". The check below runs
						// either way.
						deleted_id = list_map.remove(position_str).get("consignee_id").toString();
					}else{
						Toast.makeText(MyAddMannger_Activity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
					// Once no address is left, or the deleted address was the stored default, the
					// stored default address is blanked so that it points to no deleted consignee_id.
					if(list_map.size()==0 || getSharedPreferences("defalse_add",Context.MODE_PRIVATE).getString("consignee_id", "").equals(deleted_id)){
						share_add = getSharedPreferences("defalse_add",Context.MODE_PRIVATE);
						Editor edit = share_add.edit();
						edit.putString("add", "");
						edit.putString("phone", "");
						edit.putString("name", "");
						edit.putString("consignee_id", "");
						edit.commit();
					}

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				endDialog();
				break;
			}

		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	// 点击设为默认
	SharedPreferences share_add;

	/**
	 * Highlights the row and commits its add, phone, name and consignee_id locally before the
	 * server call, so the local default changes even if setDefault later fails.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		System.out.println("===============");
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetInvalidated();

		share_add = getSharedPreferences("defalse_add",Context.MODE_PRIVATE);
		Editor edit = share_add.edit();
		edit.putString("add", list_map.get(position).get("add").toString());
		edit.putString("phone", list_map.get(position).get("phone").toString());
		edit.putString("name", list_map.get(position).get("name").toString());
		edit.putString("consignee_id", list_map.get(position).get("consignee_id").toString());
		edit.commit();

		setDefault(position);

	}

	private void setDefault(int position) {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_WM_SetDefaultAddress"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_WM_SetDefaultAddress");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("consignee_id", list_map.get(position).get("consignee_id").toString());
		FastHttp.ajax(Contants.rul, parmas, callBack_);

	}

	AjaxCallBack callBack_ = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					if (http_data.get("status").equals("0")) {
						// With type "1" the screen stays open after success; any other value
						// closes it.
						if(!type.equals("1")){
							MyAddMannger_Activity.this.finish();
						}
						Toast.makeText(MyAddMannger_Activity.this, "设置默认地址成功!", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MyAddMannger_Activity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				endDialog();
				break;
			}

		}

		@Override
		public boolean stop() {
			return false;
		}
	};

}
